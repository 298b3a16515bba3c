/*
 * View that paints nothing of its own beyond the standard `View` drawing, then hands the canvas to
 * every registered `DrawCallback` in the order they were added.
 */
package com.ellalio.faceScannerLib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class OverlayView extends View {
    /**
     * No removal method exists, so callbacks stay for the life of the view.
     */
    private final List<DrawCallback> callbacks = new LinkedList<>();

    public interface DrawCallback {
        void draw(Canvas canvas);
    }

    public OverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void addCallback(DrawCallback drawCallback) {
        this.callbacks.add(drawCallback);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // The callbacks run after `super.draw`, so they paint on top of the view's background and
        // content.
        super.draw(canvas);
        for (DrawCallback callback : this.callbacks) {
            callback.draw(canvas);
        }
    }
}
