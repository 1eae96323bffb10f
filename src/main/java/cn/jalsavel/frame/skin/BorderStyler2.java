/*
 * Draws a custom frame inside a shell: a one-column layout with a title bar row on top and a
 * centre composite that takes the rest. getCenter returns null until decorateShell has run. One
 * listener, shared by the title bar, caption and both buttons, turns a left-button drag into shell
 * movement and a release on a button into minimise or close.
 */
package cn.jalsavel.frame.skin;

import cn.jalsavel.cs.util.KSUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>函数介绍：</b>：无边框窗口（SWT.NO_TRIM）的外框：标题栏（图标、标题、最小化、关闭）和其下的中心区域<br>
 * 拖动标题栏移动窗口。最大化、双击最大化、皮肤、菜单和改变大小的开关只保存，项目中没有打开它们的调用者。
 */
public class BorderStyler2 {

	private String title;
	private boolean maximizeWhenDoubleClick;
	private boolean showSkin;
	private boolean showMenu;
	private boolean resizable;
	private boolean showMaxButton;
	private Composite center;

	public BorderStyler2(String title) {
		this.title = title;
	}

	public void setMaximizeWhenDoubleClick(boolean maximizeWhenDoubleClick) {
		this.maximizeWhenDoubleClick = maximizeWhenDoubleClick;
	}

	public void setShowSkin(boolean showSkin) {
		this.showSkin = showSkin;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public void setShowMaxButton(boolean showMaxButton) {
		this.showMaxButton = showMaxButton;
	}

	public void decorateShell(final Shell shell) {
		shell.setLayout(KSUtil.getGridLayoutMargin0(1));
		Color background = shell.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		Color foreground = shell.getDisplay().getSystemColor(SWT.COLOR_TITLE_FOREGROUND);

		Composite titleBar = new Composite(shell, SWT.NONE);
		titleBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns for caption, minimise and close, with 5 pixels at the left edge and
		// between cells.
		GridLayout lay = KSUtil.getGridLayoutMargin0(3);
		lay.marginLeft = 5;
		lay.horizontalSpacing = 5;
		titleBar.setLayout(lay);
		titleBar.setBackground(background);
		titleBar.setForeground(foreground);
		// Forces the children to paint over the bar's background instead of their own.
		titleBar.setBackgroundMode(SWT.INHERIT_FORCE);

		CLabel caption = new CLabel(titleBar, SWT.NONE);
		// The caption takes the spare width, which pushes the two buttons to the right edge.
		caption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The shell's image is read at this moment, so an icon set later does not reach the
		// caption.
		caption.setImage(shell.getImage());
		caption.setText(title);
		caption.setForeground(foreground);

		CLabel min = createButton(titleBar, "_", foreground);
		CLabel close = createButton(titleBar, "×", foreground);

		Listener listener = new Listener() {
			// 按下时光标的屏幕位置和窗口位置
			private Point start;
			private Point origin;

			public void handleEvent(Event e) {
				// Any release ends a drag; only a release on min or close also acts.
				if (e.type == SWT.MouseUp) {
					start = null;
					if (e.widget == min) {
						shell.setMinimized(true);
					} else if (e.widget == close) {
						shell.close();
					}
				} else if (e.type == SWT.MouseDown && e.button == 1) {
					// Positions are kept in display coordinates, so offsets do not depend on which
					// of the four controls reported the event.
					start = ((Control) e.widget).toDisplay(e.x, e.y);
					origin = shell.getLocation();
				} else if (e.type == SWT.MouseMove && start != null) {
					// Pressed at display (110, 205) with the shell at (100, 200), a move to (140,
					// 225) puts the shell at (130, 220).
					Point now = ((Control) e.widget).toDisplay(e.x, e.y);
					shell.setLocation(origin.x + now.x - start.x, origin.y + now.y - start.y);
				}
			}
		};
		// Each control needs the listener itself because a mouse event goes to the control under
		// the pointer, not to its parent.
		for (Control control : new Control[] { titleBar, caption, min, close }) {
			control.addListener(SWT.MouseDown, listener);
			control.addListener(SWT.MouseMove, listener);
			control.addListener(SWT.MouseUp, listener);
		}

		center = new Composite(shell, SWT.NONE);
		center.setLayoutData(new GridData(GridData.FILL_BOTH));
		center.setLayout(KSUtil.getGridLayoutMargin0(1));
	}

	private CLabel createButton(Composite titleBar, String text, Color foreground) {
		CLabel button = new CLabel(titleBar, SWT.CENTER);
		button.setText(text);
		button.setForeground(foreground);
		button.setLayoutData(new GridData(24, 24));
		return button;
	}

	public Composite getCenter() {
		return center;
	}
}
