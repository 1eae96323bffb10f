/*
 * Drives the MainShell download window on the default SWT display, with System.exit trapped by a
 * security manager so an exit is recorded instead of ending the test JVM. Each test starts with no
 * shells left over, opens a window through the open helper or main, then checks widgets directly
 * or through private fields read by reflection. Clicks are simulated by sending mouse events to
 * labels and links; tests that expect an exit pump the event loop until the trapped status
 * appears.
 */
package cn.jalsavel.cs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.ResourceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainShellTest {

    /** Traps System.exit: records the status and throws instead of ending the JVM. */
    static class NoExit extends SecurityManager {
        /**
         * volatile so a status set on any thread is seen by the polling loop in pumpUntilExit.
         */
        volatile Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing keeps System.exit from ending the JVM; the code that called it unwinds with
            // this exception instead.
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * Static and shared, so the status set by the code under test is the one the helpers read.
     */
    private static final NoExit exit = new NoExit();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BizConfig bc = BizConfig.newInstance();
    private final ResourceManager rm = ResourceManager.newInstance();
    private MainShell window;

    @BeforeClass
    public static void trapExit() {
        System.setSecurityManager(exit);
    }

    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    @Before
    public void disposeLeftShells() {
        // Disposing every shell left by earlier tests lets a test treat display.getShells()[0] as
        // its own window.
        for (Shell shell : Display.getDefault().getShells()) {
            shell.dispose();
        }
    }

    private void open(String... args) {
        // Cleared so an exit recorded by an earlier window cannot satisfy the next pumpUntilExit.
        exit.status = null;
        window = new MainShell(args);
        // Builds and shows the window without entering an event loop, so the test keeps control
        // and drives widgets directly.
        window.configureShell();
        window.getShell().open();
    }

    private Object field(String name) throws Exception {
        // Private MainShell fields are read by name, so renaming one breaks these tests with
        // NoSuchFieldException.
        Field field = MainShell.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(window);
    }

    /** Runs the event loop until the window asks to exit, for ten seconds at most. */
    private void pumpUntilExit() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (exit.status == null && System.currentTimeMillis() < end) {
            // An SWTException raised while dispatching is ignored so the loop keeps going until a
            // status appears, sleeping 10 ms whenever no event is waiting.
            try {
                if (!window.getDisplay().readAndDispatch()) {
                    Thread.sleep(10);
                }
            } catch (SWTException trapped) {
            }
        }
        // Fails both on timeout, where the status is still null, and on a nonzero exit code.
        assertEquals(Integer.valueOf(0), exit.status);
    }

    /** The CLabels that show on the shell, by their text. */
    private static void visibleLabels(Composite parent, List<CLabel> labels) {
        // isVisible also needs visible ancestors up to the shell, so labels inside hidden parts
        // are skipped; any progress bar met must be hidden.
        for (Control child : parent.getChildren()) {
            if (child instanceof CLabel && child.isVisible()) {
                labels.add((CLabel) child);
            } else if (child instanceof ProgressBar) {
                assertFalse(child.isVisible());
            } else if (child instanceof Composite) {
                visibleLabels((Composite) child, labels);
            }
        }
    }

    @Test
    public void startOpensTheDownloadWindowAndCancelEndsIt() {
        Display display = Display.getDefault();
        // One-element array lets the lambda hand its result to the assertion after main returns.
        boolean[] disposedByCancel = new boolean[1];
        // main blocks, so the checks are queued beforehand and run once its event loop dispatches
        // them, with the window already built.
        display.asyncExec(() -> {
            Shell shell = display.getShells()[0];
            Rectangle screen = display.getPrimaryMonitor().getBounds();
            // Expects 440 by 296, centred as if the primary monitor starts at (0, 0): a 1920 by
            // 1080 screen gives (740, 392).
            assertEquals(new Point(440, 296), shell.getSize());
            assertEquals(new Point((screen.width - 440) / 2, (screen.height - 296) / 2), shell.getLocation());
            assertEquals(bc.getLanguageValue("KS_TITLE"), shell.getText());
            List<CLabel> labels = new ArrayList<CLabel>();
            visibleLabels(shell, labels);
            List<String> texts = new ArrayList<String>();
            labels.forEach(label -> texts.add(label.getText()));
            assertTrue(texts.contains(bc.getLanguageValue("KS_INDOWNLOAD")));
            assertTrue(texts.contains(bc.getLanguageValue("KS_ESTIMATE") + "："));
            assertTrue(texts.contains("0 KB/s"));
            assertFalse(texts.contains(bc.getLanguageValue("BASE_YES")));
            CLabel cancel = labels.get(texts.indexOf(bc.getLanguageValue("BASE_CANCEL")));
            // Records whether a Cancel release disposed the shell, then disposes it anyway so main
            // can return even if Cancel did not close it.
            cancel.notifyListeners(SWT.MouseUp, new Event());
            disposedByCancel[0] = shell.isDisposed();
            shell.dispose();
        });
        // The client script name is followed by the pid, skin and host that the ok test sees
        // handed to the client.
        MainShell.main(new String[] {"client.sh", "42", "blue", "localhost"});
        assertTrue(disposedByCancel[0]);
    }

    @Test
    public void progressShowsTheBarTimesAndSpeed() throws Exception {
        open("", "", "", "");
        window.setProgressBarVisible(true);
        window.setProgressBarSelection(40);
        // Times read "elapsed   done/total" with three spaces; the speed text is shown as given.
        window.setProgressBarData("00:12", "300", "25 KB/s", "1200");
        assertTrue(window.getProgressBar().isVisible());
        assertEquals(40, window.getProgressBar().getSelection());
        assertEquals("00:12   300/1200", ((CLabel) field("times")).getText());
        assertEquals("25 KB/s", ((CLabel) field("current")).getText());
        // A null speed shows as an empty label.
        window.setProgressBarData("00:00", "0", null, "1200");
        assertEquals("", ((CLabel) field("current")).getText());
        window.close();
        window.setProgressBarVisible(false);
    }

    @Test
    public void successShowsOkAndRelabelsCancel() throws Exception {
        open("", "", "", "");
        // With false only the title changes: ok stays hidden and cancel keeps its Cancel text.
        window.setText("下载完成", false);
        assertEquals("下载完成", ((CLabel) field("title")).getText());
        assertFalse(window.ok.isVisible());
        assertEquals(bc.getLanguageValue("BASE_CANCEL"), window.cancel.getText());

        // With true ok appears, cancel becomes No, and the success image and the succImage label
        // are shown.
        window.setText("是否立即启动？", true);
        assertTrue(window.ok.isVisible());
        assertEquals(bc.getLanguageValue("BASE_NO"), window.cancel.getText());
        // assertSame holds because ResourceManager hands out one cached Image per path.
        assertSame(rm.getSkinImage("update_success.png"), ((CLabel) field("image")).getImage());
        assertTrue(((CLabel) field("succImage")).isVisible());
    }

    @Test
    public void failureLinkLaunchesTheUrlAndExits() throws Exception {
        open("", "", "", "");
        Link link = (Link) field("link");
        // Before setLinkText there is no url: the launch fails, is logged, and the window stays.
        link.notifyListeners(SWT.MouseUp, new Event());
        assertNull(exit.status);

        // setLinkText shows the link as an anchor to the url and swaps in the given image; after
        // that a click exits with status 0.
        window.setLinkText("http://localhost/download", "update_err.png");
        assertTrue(link.isVisible());
        assertTrue(link.getText().contains("<A href=\"http://localhost/download\">"));
        assertSame(rm.getSkinImage("update_err.png"), ((CLabel) field("image")).getImage());
        link.notifyListeners(SWT.MouseUp, new Event());
        assertEquals(Integer.valueOf(0), exit.status);
    }

    @Test
    public void okStartsTheClientWithPidSkinAndHostThenExits() throws Exception {
        // On Linux "<appPath>\client.sh" is one file name beside the application directory.
        String appPath = tmp.getRoot() + "/app";
        File client = new File(appPath + "\\client.sh");
        // The script writes its arguments to a file named after itself plus .out, so the test can
        // see how it was started.
        Files.writeString(client.toPath(), "#!/bin/sh\necho \"$@\" > \"$0.out\"\n");
        client.setExecutable(true);
        File out = new File(client.getPath() + ".out");
        String userDir = System.getProperty("user.dir");
        // user.dir, which FileUtil.getAppPath returns, points at appPath only while the window
        // runs; finally restores it even when an assertion fails.
        System.setProperty("user.dir", appPath);
        try {
            open("client.sh", "42", "blue", "localhost");
            window.ok.notifyListeners(SWT.MouseUp, new Event());
            pumpUntilExit();
        } finally {
            System.setProperty("user.dir", userDir);
        }
        // The script runs as its own process, so this waits up to 100 × 50 ms = 5 s for its output
        // to appear.
        for (int i = 0; i < 100 && out.length() == 0; i++) {
            Thread.sleep(50);
        }
        // The client receives pid, skin and host but not its own name.
        assertEquals("42 blue localhost", Files.readString(out.toPath()).trim());
    }

    @Test
    public void okWithoutANameFallsBackAndExits() throws Exception {
        // An empty client name still ends with exit status 0.
        open("", "42", "blue", "localhost");
        window.ok.notifyListeners(SWT.MouseUp, new Event());
        pumpUntilExit();
        // Started with no arguments at all.
        open();
        window.ok.notifyListeners(SWT.MouseUp, new Event());
        pumpUntilExit();
    }

    @Test
    public void buttonsSwapImagesOnEnterPressAndExit() {
        open("", "", "", "");
        for (CLabel button : new CLabel[] {window.ok, window.cancel}) {
            // Each button starts on button_cls.png, shows button_enter.png on hover and
            // button_down.png on press, and returns to button_cls.png on exit.
            assertSame(rm.getSkinImage("button_cls.png"), button.getBackgroundImage());
            button.notifyListeners(SWT.MouseEnter, new Event());
            assertSame(rm.getSkinImage("button_enter.png"), button.getBackgroundImage());
            button.notifyListeners(SWT.MouseDown, new Event());
            assertSame(rm.getSkinImage("button_down.png"), button.getBackgroundImage());
            button.notifyListeners(SWT.MouseExit, new Event());
            assertSame(rm.getSkinImage("button_cls.png"), button.getBackgroundImage());
        }
    }

    @Test
    public void frameShowsTheTitleMovesOnDragAndCloses() {
        open("", "", "", "");
        Shell shell = window.getShell();
        // Relies on BorderStyler2's order: the title bar is the shell's first child, and its
        // children are caption, minimise, close.
        Composite titleBar = (Composite) shell.getChildren()[0];
        CLabel caption = (CLabel) titleBar.getChildren()[0];
        assertEquals(bc.getLanguageValue("KS_TITLE"), caption.getText());

        Point before = shell.getLocation();
        Event down = new Event();
        // button 1 is needed since only a left-button press starts a drag; moving from (10, 5) to
        // (40, 25) on the same control shifts the shell by (30, 20).
        down.button = 1;
        down.x = 10;
        down.y = 5;
        caption.notifyListeners(SWT.MouseDown, down);
        Event move = new Event();
        move.x = 40;
        move.y = 25;
        caption.notifyListeners(SWT.MouseMove, move);
        caption.notifyListeners(SWT.MouseUp, new Event());
        assertEquals(new Point(before.x + 30, before.y + 20), shell.getLocation());

        // A release on the third child, close, calls Shell.close, which disposes the shell.
        titleBar.getChildren()[2].notifyListeners(SWT.MouseUp, new Event());
        assertTrue(shell.isDisposed());
    }
}
