package com.ixdetro.picasso.view.widget;

/**
 * Provider for the 4x5 size of the large widget. WidgetInfo pushes the same RemoteViews to it as to
 * the 4x4 provider, so it only needs its own component (and appwidget-provider size).
 */
public class IxdetroWidget4x5 extends IxdetroWidget4x4 {
}
