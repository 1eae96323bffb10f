/*
 * Checks that releasing ok on a hint dialog closes the hint, and closes its parent shell only
 * while the close flag is set.
 */
package cn.jalsavel.frame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jalsavel.cs.util.BizConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class KSHintDialogTest {

    private static class Hint extends KSHintDialog {
        /**
         * Sets the inherited close flag after the superclass constructor and supplies a fixed
         * title in setTitle.
         */
        Hint(Shell parent, boolean close) {
            super(parent);
            this.close = close;
        }

        @Override
        public void setTitle() {
            title.setText("更新已完成");
        }
    }

    /** Opens a hint on a new parent, clicks ok from inside open()'s loop, and tells whether the parent closed. */
    private boolean okClosesParent(boolean close) {
        Display display = Display.getDefault();
        Shell parent = new Shell(display);
        Hint hint = new Hint(parent, close);
        Object[] shown = new Object[3];
        // open() blocks in its loop, so the clicks are queued first and run while the hint is
        // shown; disposing the hint afterwards lets open() return even if ok left it open.
        display.asyncExec(() -> {
            shown[0] = hint.title.getText();
            shown[1] = hint.ok.getText();
            hint.ok.notifyListeners(SWT.MouseUp, new Event());
            shown[2] = hint.getShell().isDisposed();
            hint.getShell().dispose();
        });
        hint.open();
        assertEquals("更新已完成", shown[0]);
        assertEquals(BizConfig.newInstance().getLanguageValue("BASE_OK"), shown[1]);
        assertEquals(true, shown[2]);
        boolean parentClosed = parent.isDisposed();
        // Disposing an already disposed shell does nothing, so the parent is always cleaned up
        // before the next call.
        parent.dispose();
        return parentClosed;
    }

    @Test
    public void okClosesTheHintAndTheParentOnlyWhileCloseIsSet() {
        assertTrue(okClosesParent(true));
        assertFalse(okClosesParent(false));
    }
}
