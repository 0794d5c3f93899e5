/*
 * Stand-in for the phone's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no registry serves:
 * a Canvas that shows itself full screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike Nokia's FullCanvas, which throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
