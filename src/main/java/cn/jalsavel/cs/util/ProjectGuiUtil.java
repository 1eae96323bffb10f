/*
 * Factories that create a label or link on a parent, set its text and in some cases its grid
 * layout data, and return it.
 */
package cn.jalsavel.cs.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/*
 * 常用控件的创建；
 */
public class ProjectGuiUtil {

    public static CLabel createCLabel(Composite parent, String text){
        return createCLabel(parent, text, SWT.NONE);
    }

    public static CLabel createCLabel(Composite parent, String text, int style){
        CLabel label = new CLabel(parent, style);
        label.setText(text);
        return label;
    }

    /**
     * 按钮：居中的 CLabel，大小与按钮背景图相同；
     */
    public static CLabel createCLabel(Composite parent, String text, Image image){
        // The size comes from the cached skin image button_cls.png, not from the image passed in,
        // so every such button has one size whatever icon it shows.
        CLabel button = createCLabel(parent, text, SWT.CENTER);
        button.setImage(image);
        Rectangle size = ResourceManager.newInstance().getSkinImage("button_cls.png").getBounds();
        // Centred in its cell both ways; it grabs spare vertical space but not horizontal, so the
        // row's other cells keep the spare width.
        GridData grid = new GridData(SWT.CENTER, SWT.CENTER, false, true);
        grid.widthHint = size.width;
        grid.heightHint = size.height;
        button.setLayoutData(grid);
        return button;
    }

    public static Link createLink(Composite parent, String text){
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        return link;
    }

    /**
     * Title labels are plain CLabels with no extra styling.
     */
    public static CLabel createTitleLabel(Composite parent, String text){
        return createCLabel(parent, text);
    }

    /**
     * 占满所在行剩余宽度的空标签；
     */
    public static Label createHorizLabel(Composite parent){
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return label;
    }

    public static Label createSizeLabel(Composite parent, int width){
        Label label = new Label(parent, SWT.NONE);
        GridData grid = new GridData();
        // Only the width is fixed; the height stays at the label's computed size, which makes this
        // a fixed-width gap.
        grid.widthHint = width;
        label.setLayoutData(grid);
        return label;
    }

    public static Label createSizeLabel(Composite parent){
        // The default gap is 15 pixels wide.
        return createSizeLabel(parent, 15);
    }
}
