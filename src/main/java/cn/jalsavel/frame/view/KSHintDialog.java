/*
 * Builds the base for hint dialogs: a wrapping label in the center whose text subclasses supply
 * through setTitle, and one OK label between two spacers. The constructor keeps the parent shell
 * so the OK handler can close this dialog and then, when close is true and the parent still
 * exists, the parent too. addButtons must run before addListener, which reads ok.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>函数介绍：</b>：所有相关信息的提示框的基本类<br>
 * 
 */
public abstract class KSHintDialog extends KSPublicDialog {

	// 为 true 时，点击确定后同时关闭父窗口
	protected boolean close = true;
	protected CLabel title;
	/**
	 * Parent shell passed to the constructor, closed after this dialog when close is set.
	 */
	private Shell shell;

	protected KSHintDialog(Shell shell) {
		super(shell);
		this.shell = shell;

	}

	public void setSize(Shell newShell) {
	}

	public void setShow() {
		this.setResizable(false);
		this.setShowMaxButton(false);
		showProgress = false;
	}

	public void createCenter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);

		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		panel.setLayout(new GridLayout(1, false));
		title = ProjectGuiUtil.createCLabel(panel, "", SWT.WRAP);
		// Called only after title exists, so subclasses can set its text directly.
		setTitle();
	}

	public abstract void setTitle();

	public void addButtons(Composite parent) {
		Composite buttonPanel = new Composite(parent, SWT.NONE);
		GridData gd_buttonPanel = new GridData(GridData.FILL_HORIZONTAL);
		gd_buttonPanel.horizontalSpan = 2;
		gd_buttonPanel.heightHint = 25;
		buttonPanel.setLayoutData(gd_buttonPanel);
		// Three columns (spacer, OK, spacer) center the OK label.
		buttonPanel.setLayout(KSUtil.getGridLayoutMargin0(3));
		ProjectGuiUtil.createHorizLabel(buttonPanel);
		ok = ProjectGuiUtil.createCLabel(buttonPanel, bc.getLanguageValue("BASE_OK"), null);

		ok.setBackgroundImage(rm.getSkinImage("button_cls.png"));
		ProjectGuiUtil.createHorizLabel(buttonPanel);

	}

	public void addListener() {
		MouseListener ml = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (e.getSource() == ok) {
					getShell().close();
					// The disposed check skips a parent that is already gone.
					if (close && shell != null && !shell.isDisposed()) {
						shell.close();
					}
				}
			}
		};

		ok.addMouseListener(ml);

	}

	public int open() {

		return super.open();
	}
}
