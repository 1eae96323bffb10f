/*
 * Static SWT helpers for centring a shell, rounding a frameless shell's corners with a clipping
 * Region, building zero-spacing grid layouts and checking strings that may be null.
 */
package cn.jalsavel.cs.util;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

public class KSUtil {

    /**
     * 窗口在主显示器上居中；
     */
    public static void setShellLocation(Shell shell){
        Rectangle area = shell.getDisplay().getPrimaryMonitor().getBounds();
        Point size = shell.getSize();
        // The offset is half the free space, rounded down: a 1920-wide monitor at x 0 and a
        // 440-wide shell give x = 740.
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    /**
     * 无边框窗口的圆角，r 为半径；
     */
    public static void ControlPaint(Shell shell, int r){
        Point size = shell.getSize();
        Region region = new Region(shell.getDisplay());
        region.add(0, 0, size.x, size.y);
        // Only the top r and bottom r rows are trimmed; for r = 5 the cuts for i = 0 to 4 are 5,
        // 2, 1, 0 and 0 pixels.
        for(int i = 0; i < r; i++){
            // 第 i 行在圆角外的宽度
            int cut = r - (int)Math.round(Math.sqrt(r * r - (r - i) * (r - i)));
            region.subtract(0, i, cut, 1);
            region.subtract(size.x - cut, i, cut, 1);
            region.subtract(0, size.y - 1 - i, cut, 1);
            region.subtract(size.x - cut, size.y - 1 - i, cut, 1);
        }
        // The region is built from the size at call time, so a later resize is not followed; the
        // replaced region is disposed because it holds a native handle.
        Region old = shell.getRegion();
        shell.setRegion(region);
        if(old != null){
            old.dispose();
        }
    }

    public static GridLayout getGridLayoutMargin0(int columns){
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        return layout;
    }

    /**
     * A string of only spaces counts as not empty.
     */
    public static boolean isEmpty(String value){
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value){
        return !isEmpty(value);
    }

    public static String getString(Object value){
        return value == null ? "" : value.toString();
    }
}
