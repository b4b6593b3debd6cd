package com.ixdetro.picasso.view.wallpaper;

/**
 * Wallpaper preview opened from the large widget (WidgetInfo), which passes the WpBean under "key"
 * like WpPreviewImgActivity.launch does. A separate component so the manifest can keep it out of the
 * app's own task.
 */
public class WpPreviewImgActivityForWidget extends WpPreviewImgActivity {
}
