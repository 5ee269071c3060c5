/*
 * Shows one image, loaded from a URL, in a full-screen popup over a dimmed backdrop. The
 * constructor inflates the layout and starts the load through the shared image loader. The
 * loader's listener shows the progress bar while loading, hides it once the bitmap arrives, and
 * closes the popup if loading fails or is cancelled. Tapping the image also closes it, so callers
 * only construct the popup and show it.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.influx.app.watermelondiscount.R;
import io.influx.library.influximageutil.ImageLoaderUtil;

public class ImagePopupView extends PopupWindow {

    private View imagePopupView;

    private ImageView imagePopupImg;

    private ProgressBar imagePopupPgbar;

    private DisplayImageOptions options;

    public ImagePopupView(Context context, String imgUrl) {
        super(context);
        imagePopupView = LayoutInflater.from(context).inflate(R.layout.image_popupview,null);
        imagePopupImg = (ImageView) imagePopupView.findViewById(R.id.image_popupview_img);
        imagePopupPgbar = (ProgressBar) imagePopupView.findViewById(R.id.image_popupview_pgbar);
        // Loading starts in the constructor, before the popup is shown, so a fast failure can call
        // dismiss on a popup that is not yet visible.
        ImageLoaderUtil.getInstance().getImageLoader().displayImage(imgUrl, imagePopupImg, ImageLoaderUtil.getInstance().getOptioin(null, 0, 0), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imagePopupPgbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure closes the popup instead of leaving a spinner over an empty image.
                dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imagePopupPgbar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismiss();
            }
        });
        imagePopupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(imagePopupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus together with the background drawable and outside-touchable flag below let a touch
        // outside the content or the back key close the popup; older platform versions ignore
        // outside touches when no background is set.
        setFocusable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0x60000000);
        this.setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

}
