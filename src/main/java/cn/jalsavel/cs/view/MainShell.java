/*
 * A borderless SWT window that shows download progress and then offers to start a client program.
 * main builds the shell, configureShell loads resources and skins the frame, and createCanvas
 * builds the title row, progress area, result image and button bar, then wires the mouse
 * listeners. Public setters let callers move the bar, fill in estimate and speed, switch to the
 * success state with setText, or to the failure state with setLinkText. configureShell must run
 * before any setter, since every widget is created there. OK starts the program from args and
 * exits; cancel disposes the shell, which ends the event loop.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.cs.util.ResourceManager;
import cn.jalsavel.frame.skin.BorderStyler2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/* 
 * 实现程序界面；
 */
public class MainShell {

    private Shell shell;

    private Display display;

    private ResourceManager rm;

    private BizConfig bc;

    /**
     * Launch parameters kept for saveData, which reads them only when OK is released.
     */
    private String [] args;

    /**
     * Two-column grid holding schedulePanel and successPanel; its getChildren override gives
     * hidden children no grid cell.
     */
    private Composite mainPanel;

    private CLabel title;

    private Link link;

    private Composite schedulePanel;
    private ProgressBar progressBar;
    private CLabel times;
    private CLabel current;

    private CLabel image;

    private Composite showPanel;

    private Composite successPanel;

    private CLabel succImage;

    /**
     * Hidden until setText is called with show true.
     */
    protected CLabel ok;

    /**
     * Shows BASE_CANCEL at first and is relabelled BASE_NO on success; either way a click closes
     * the window.
     */
    protected CLabel cancel;


    /**
     * 启动：参数依次为客户端程序名、pid、皮肤、host；
     */
    public static void main(String [] args){
        MainShell main = new MainShell(args);
        // Widgets must exist before the shell opens, so configuration comes first.
        main.configureShell();
        main.getShell().open();
        Display display = main.getDisplay();
        // The loop ends when close() disposes the shell; the launch paths leave earlier through
        // System.exit.
        while(!main.getShell().isDisposed()){
            if(!display.readAndDispatch()){
                display.sleep();
            }
        }
    }

    public MainShell(String [] params){
        this.args = params;
        display = Display.getDefault();
        // NO_TRIM drops the native frame; BorderStyler2 draws the title bar in configureShell.
        shell = new Shell(display, SWT.NO_TRIM);
        // Size is fixed at 440x296 before KSUtil positions the shell.
        shell.setSize(440,296);
        /**
         * 设置窗口位置
         */
        KSUtil.setShellLocation(shell);
    }

    /**
     * 配置shell；
     */
    public void configureShell(){
        // Resources and config are obtained here rather than in the constructor, so nothing that
        // needs them can be built before this call.
        rm = ResourceManager.newInstance();
        bc = BizConfig.newInstance();

        shell.setText(bc.getLanguageValue("KS_TITLE"));
        shell.setImage(rm.getImage("images/icons/ks24.png"));

        // The styler takes the shell text, so setText has to come before it.
        BorderStyler2 styler = new BorderStyler2(shell.getText());
        styler.setMaximizeWhenDoubleClick(false);
        styler.setShowSkin(false);
        styler.setShowMenu(false);
        styler.setResizable(false);
        styler.setShowMaxButton(false);
        styler.decorateShell(shell);

        // All content goes into the styler's centre area, not straight into the shell.
        Composite center = styler.getCenter();

        shell.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
            }
            public void controlResized(ControlEvent e) {
                // Runs on every resize, passing the shell and 6 to KSUtil.ControlPaint.
                KSUtil.ControlPaint(shell,6);

            }
        });
        createCanvas(center);
    }

    /**
     * 创建Canvas；
     * @param center
     */
    private void createCanvas(Composite center){
        Composite parent = new Composite(center, SWT.NONE);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout lay = KSUtil.getGridLayoutMargin0(1);
        lay.marginLeft=15;
        parent.setLayout(lay);

        parent.setBackgroundImage(rm.getSkinImage("update_barback.png"));
        // INHERIT_FORCE lets every child draw over the parent's background image.
        parent.setBackgroundMode(SWT.INHERIT_FORCE);

        Composite titlePanel = new Composite(parent, SWT.NONE);
        GridData grid = new GridData(GridData.FILL_HORIZONTAL);
        grid.heightHint = 50;
        titlePanel.setLayoutData(grid);
        // Two columns; the image spans two rows, so title and link stack in the second column.
        lay = KSUtil.getGridLayoutMargin0(2);
        lay.marginTop=5;
        titlePanel.setLayout(lay);

        image = ProjectGuiUtil.createCLabel(titlePanel, "");
        grid = new GridData();
        grid.verticalSpan=2;
        image.setLayoutData(grid);
        image.setImage(rm.getSkinImage("update_dowload.png"));

        title = ProjectGuiUtil.createCLabel(titlePanel, bc.getLanguageValue("KS_INDOWNLOAD"));
        title.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));

        link = ProjectGuiUtil.createLink(titlePanel, " 请稍后");
        link.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        // Hidden until setLinkText supplies a URL.
        link.setVisible(false);

        mainPanel = new Composite(parent, SWT.NONE){
            //只返回可见的子控件，隐藏的控件不参与布局;
            public Control[] getChildren() {
                List<Control> visible = new ArrayList<Control>();
                Control[] children = super.getChildren();
                // GridLayout takes its cells from getChildren, so filtering here removes hidden
                // controls from layout. With successPanel hidden, only schedulePanel is placed, in
                // the first column.
                for(Control child : children) {
                    if(child.getVisible()) {
                        visible.add(child);
                    }
                }
                return visible.toArray(new Control[visible.size()]);
            }
        };
        mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        lay = KSUtil.getGridLayoutMargin0(2);
        lay.marginRight = 15;
        mainPanel.setLayout(lay);

        schedulePanel = new Composite(mainPanel, SWT.NONE);
        schedulePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        lay = KSUtil.getGridLayoutMargin0(1);
        lay.marginTop=50;
        lay.horizontalSpacing=5;
        lay.marginLeft=25;
        lay.marginRight=25;
        schedulePanel.setLayout(lay);

        progressBar = new ProgressBar(schedulePanel, SWT.NONE);
        grid = new GridData(GridData.FILL_HORIZONTAL);
        grid.heightHint = 24;
        progressBar.setLayoutData(grid);
        // Range 0 to 100; setProgressBarSelection values are taken as positions in it.
        progressBar.setMaximum(100);
        progressBar.setMinimum(0);
        // Hidden until setProgressBarVisible(true).
        progressBar.setVisible(false);

        showPanel = new Composite(schedulePanel, SWT.NONE);
        showPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Label and value pairs: estimate, then current speed.
        lay = KSUtil.getGridLayoutMargin0(2);
        lay.marginTop=20;
        showPanel.setLayout(lay);

        ProjectGuiUtil.createTitleLabel(showPanel, bc.getLanguageValue("KS_ESTIMATE")+"：");
        times = ProjectGuiUtil.createCLabel(showPanel, "");
        times.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ProjectGuiUtil.createTitleLabel(showPanel, bc.getLanguageValue("KS_CURRENT")+"：");
        current = ProjectGuiUtil.createCLabel(showPanel, "");
        current.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Speed reads 0 KB/s until setProgressBarData supplies a value.
        current.setText("0 KB/s");


        successPanel = new Composite(mainPanel, SWT.NONE);
        successPanel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
        // FillLayout lets the single result image fill the panel; setText or setLinkText reveal
        // it.
        successPanel.setLayout(new FillLayout());

        succImage = ProjectGuiUtil.createCLabel(successPanel, "");
        successPanel.setVisible(false);

        // Sits below parent inside center. Its five columns take a filler label, ok, a spacer of
        // 17, cancel and a trailing size label.
        Composite statusBar = new Composite(center, SWT.NONE);
        grid = new GridData(GridData.FILL_HORIZONTAL);
        grid.heightHint = 36;
        statusBar.setLayoutData(grid);
        statusBar.setBackgroundImage(rm.getSkinImage("bottom_back.png"));
        statusBar.setBackgroundMode(SWT.INHERIT_FORCE);
        statusBar.setLayout(KSUtil.getGridLayoutMargin0(5));
        addButtons(statusBar);
        // Must follow addButtons, because the listeners are attached to ok, cancel and link.
        addButtonListener();
    }

    /**
     * 添加按钮;
     * @param statusBar
     */
    public void addButtons(Composite statusBar){
        ProjectGuiUtil.createHorizLabel(statusBar);

        ok = ProjectGuiUtil.createCLabel(statusBar, bc.getLanguageValue("BASE_YES"), null);
        ok.setBackgroundImage(rm.getSkinImage("button_cls.png"));
        ok.setVisible(false);

        ProjectGuiUtil.createSizeLabel(statusBar, 17);

        cancel = ProjectGuiUtil.createCLabel(statusBar, bc.getLanguageValue("BASE_CANCEL"), null);
        cancel.setBackgroundImage(rm.getSkinImage("button_cls.png"));

        ProjectGuiUtil.createSizeLabel(statusBar);
    }

    private void addButtonListener(){
        // One listener serves all three controls and branches on the event source's identity.
        MouseListener ml = new MouseAdapter(){

            public void mouseUp(MouseEvent e) {
                //确定、取消按钮或链接;
                if (e.getSource() == ok) {
                    saveData();
                }else if(e.getSource() == cancel) {
                    close();
                }else if(e.getSource() == link){
                    try {
                        // The URL comes from the data that setLinkText stores on the link. The
                        // process exits only if the launch returns; a thrown error is logged and
                        // the window stays.
                        String siteURL = (String)link.getData("url");
                        Program.launch(siteURL);
                        System.exit(0);
                    } catch (Throwable ex) {
                        PrintInfoUtil.print(ex);

                    }
                }
            }
            public void mouseDown(MouseEvent e) {
                if(e.getSource() == ok){
                    // The pressed image stays after mouseUp until the pointer leaves and mouseExit
                    // restores button_cls.
                    ok.setBackgroundImage(rm.getSkinImage("button_down.png"));
                }else if(e.getSource() == cancel){
                    cancel.setBackgroundImage(rm.getSkinImage("button_down.png"));
                }
            }


        };
        ok.addMouseListener(ml);
        cancel.addMouseListener(ml);
        link.addMouseListener(ml);

        MouseTrackListener mt = new MouseTrackAdapter(){

            public void mouseEnter(MouseEvent e) {
                if(e.getSource() == ok){
                    ok.setBackgroundImage(rm.getSkinImage("button_enter.png"));
                }else if(e.getSource() == cancel){
                    cancel.setBackgroundImage(rm.getSkinImage("button_enter.png"));
                }
            }

            public void mouseExit(MouseEvent e) {
                if(e.getSource() == ok){
                    ok.setBackgroundImage(rm.getSkinImage("button_cls.png"));
                }else if(e.getSource() == cancel){
                    cancel.setBackgroundImage(rm.getSkinImage("button_cls.png"));
                }
            }

        };
        ok.addMouseTrackListener(mt);
        cancel.addMouseTrackListener(mt);
    }

    /**
     * Disposing the shell ends main's loop; the result is true on every call.
     */
    public boolean close() {
        PrintInfoUtil.print("---KSCommonDialog close-----");
        shell.dispose();
        return true;
    }

    private void saveData(){
        // Queued on the UI thread, so the launch and exit happen after the current mouse event
        // finishes.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                String appPath = null;
                // No arguments fall back like an empty name; when args[0] is non-empty, args[1] to
                // args[3] are read by index, so a caller passing a name must pass at least four
                // values or this throws ArrayIndexOutOfBoundsException inside the UI thread.
                if(args != null && args.length > 0 && !KSUtil.isEmpty(args[0])){
                    String name = args[0];
                    // Example: with args[0] "client.exe" the path is getAppPath() + "\client.exe",
                    // and pid, skin and host follow it as arguments.
                    appPath = FileUtil.getAppPath()+"\\"+name;
                    String pid = args[1];
                    String thisSkin = args[2];
                    String blogHost = args[3];

                    List<String> command = new ArrayList<String>();
                    command.add(appPath);
                    command.add(pid);
                    command.add(thisSkin);
                    command.add(blogHost);
                    PrintInfoUtil.printTask("==打开程序: "+appPath+"  pid:"+pid+"  blogHost:"+blogHost);
                    ProcessBuilder child = new ProcessBuilder(command);
                    try {
                        // A failed start is logged and shown in the title; the window stays
                        // open and the process does not exit.
                        child.start();
                    } catch (Throwable e) {
                        PrintInfoUtil.print("打开程序"+name, e);
                        title.setText(bc.getLanguageValue("KS_OPENFAIL")+name);
                        return;
                    }
                }else{
                    // Without a name, a fixed executable in the app path is opened through
                    // Program.launch instead of ProcessBuilder.
                    appPath = FileUtil.getAppPath()+"\\OnlineCS.exe";
                    if(KSUtil.isNotEmpty(appPath)){
                        Program.launch(appPath);
                    }
                }
                // Exit runs on both branches once the program is handed on; only a failed start
                // returns before it.
                System.exit(0);
            }
        });

    }

    public Display getDisplay() {
        return display;
    }

    public Shell getShell() {
        return shell;
    }

    public void setProgressBarVisible(boolean show){
        // Does nothing if the bar was never built or is already disposed.
        if(progressBar != null && !progressBar.isDisposed()){
            progressBar.setVisible(show);
        }
    }

    public void setText(String text, boolean show){
        // The title always changes; show true also switches the window to its success state.
        title.setText(text);
        if(show){
            image.setImage(rm.getSkinImage("update_success.png"));
            ok.setVisible(true);
            cancel.setText(bc.getLanguageValue("BASE_NO"));

            successPanel.setVisible(true);
            succImage.setImage(rm.getSkinImage("update_suc.png"));
            // Re-laying out is needed so the now-visible successPanel gets its grid cell.
            mainPanel.layout();
        }
    }


    public void setProgressBarSelection(int index){
        // Expects configureShell to have run, since the bar is created there.
        progressBar.setSelection(index);
    }


    public void layout(){
    }

    /**
     * 显示跳转页面链接；
     * @param siteURL
     * @param imageStr
     */
    public void setLinkText(String siteURL, String imageStr){
        // imageStr is a skin image name, looked up through ResourceManager.
        image.setImage(rm.getSkinImage(imageStr));
        link.setVisible(true);
        // For siteURL u the markup is KS_CLICK + <A href="u">KS_THISLINK</A> +
        // KS_DOWNLOADSOFTWARE. Clicks reach the mouseUp handler, which opens the URL stored as
        // "url" data.
        String linkText = bc.getLanguageValue("KS_CLICK")+"<A href=\""+siteURL+"\">"+bc.getLanguageValue("KS_THISLINK")+"</A>"+bc.getLanguageValue("KS_DOWNLOADSOFTWARE");
        link.setText(linkText);
        link.setData("url", siteURL);

        successPanel.setVisible(true);
        // The failure image takes the slot that setText uses for the success image.
        succImage.setImage(rm.getSkinImage("update_err.png"));
        mainPanel.layout();
        // Shows the estimate and speed rows alongside the link.
        setShowParenl(true);
    }

    public void setProgressBarData(String date, String ipos, String value, String size){
        // Example: date "00:12", ipos "3", size "10" shows "00:12   3/10".
        times.setText(date+"   "+ipos+"/"+size);
        // The raw speed value goes through KSUtil.getString before display.
        current.setText(KSUtil.getString(value));
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setShowParenl(boolean show){
        // Toggles the estimate and speed rows; because of mainPanel's getChildren filter, layout
        // can reclaim their space only at mainPanel's level.
        showPanel.setVisible(show);
    }


}
