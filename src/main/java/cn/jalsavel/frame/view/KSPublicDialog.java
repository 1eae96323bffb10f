/*
 * Template for modal frameless dialogs: open() builds the shell, lets BorderStyler2 draw its
 * frame, has the subclass hooks fill the centre and a button bar below it, then blocks in its own
 * event loop until the shell is disposed.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.ResourceManager;
import cn.jalsavel.frame.skin.BorderStyler2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>函数介绍：</b>：框架对话框的基本类：模态的无边框窗口，由 BorderStyler2 加外框<br>
 * open() 依次调用 setShow、createCenter、addButtons、addListener、setSize。
 */
public abstract class KSPublicDialog {

	/**
	 * Not assigned by this class; subclasses create it in their hooks.
	 */
	protected CLabel ok;
	protected BizConfig bc = BizConfig.newInstance();
	protected ResourceManager rm = ResourceManager.newInstance();
	// 只保存，没有调用者打开进度显示
	protected boolean showProgress = true;

	/**
	 * Null gives a top-level shell on the default display.
	 */
	private Shell parent;
	private Shell shell;
	private boolean resizable = true;
	private boolean showMaxButton = true;

	protected KSPublicDialog(Shell parent) {
		this.parent = parent;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public void setShowMaxButton(boolean showMaxButton) {
		this.showMaxButton = showMaxButton;
	}

	/**
	 * Null until open() creates the shell, which includes the time setShow runs.
	 */
	public Shell getShell() {
		return shell;
	}

	public abstract void setShow();

	public abstract void createCenter(Composite parent);

	/**
	 * @param parent 底部按钮栏，两列的 GridLayout
	 */
	public abstract void addButtons(Composite parent);

	public abstract void addListener();

	/**
	 * 窗口 pack 之后调用，可在此改变大小；
	 */
	public abstract void setSize(Shell newShell);

	public int open() {
		setShow();
		// NO_TRIM drops the native frame that BorderStyler2 replaces; APPLICATION_MODAL blocks
		// input to the application's other windows while this one is open.
		int style = SWT.NO_TRIM | SWT.APPLICATION_MODAL;
		shell = parent == null ? new Shell(Display.getDefault(), style) : new Shell(parent, style);
		shell.setText(bc.getLanguageValue("KS_TITLE"));

		BorderStyler2 styler = new BorderStyler2(shell.getText());
		styler.setResizable(resizable);
		styler.setShowMaxButton(showMaxButton);
		styler.decorateShell(shell);
		Composite center = styler.getCenter();
		createCenter(center);

		// The bar is added to the centre after the subclass content, so it sits below it.
		Composite bottom = new Composite(center, SWT.NONE);
		bottom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bottom.setLayout(new GridLayout(2, false));
		bottom.setBackgroundImage(rm.getSkinImage("bottom_back.png"));
		bottom.setBackgroundMode(SWT.INHERIT_FORCE);
		addButtons(bottom);
		addListener();

		// pack sets the preferred size first; centring comes after setSize so it uses the final
		// size.
		shell.pack();
		setSize(shell);
		KSUtil.setShellLocation(shell);
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Returns SWT.OK however the dialog was closed.
		return SWT.OK;
	}
}
