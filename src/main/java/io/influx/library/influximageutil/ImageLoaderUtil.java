/*
 * Provides one shared entry point to Universal Image Loader. On first use it configures the
 * library's global ImageLoader with a private disk cache directory, fixed memory and disk limits,
 * and network timeouts. It also builds DisplayImageOptions for a placeholder icon, corner radius
 * and margin, and keeps each built option in a map so equal requests reuse one object. The two
 * getOptioin overloads share the cache but use different key shapes, so their entries never
 * collide.
 */
package io.influx.library.influximageutil;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxfile.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtil {
    /**
     * Lazily created in the synchronized getInstance, so only one instance is built even across
     * threads.
     */
    private static volatile ImageLoaderUtil instance = null;
    private ImageLoaderConfiguration config;
    /**
     * Maps getKey strings to built options; entries are only added, never removed.
     */
    private Map<String, DisplayImageOptions> optionsCache = new HashMap<>();

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    private ImageLoaderUtil() {
    }

    //首次使用时初始化ImageLoader
    public ImageLoader getImageLoader() {
        // The library's ImageLoader is a process-wide singleton, so configuration happens once and
        // later calls skip straight to the return.
        if (!ImageLoader.getInstance().isInited()) {
            File cacheDir = FileUtils.getPrivateDir(BaseApplication.getInstance(), "imageload_cache", true, false);
            // 2097152 bytes is 2 × 1024 × 1024, a 2 MiB cap for memory and disk. LIFO loads the
            // most recently queued image first. The downloader uses a 5000 ms connect and a 10000
            // ms read timeout.
            instance.config = new ImageLoaderConfiguration.Builder(BaseApplication.getInstance()).threadPoolSize(5)
                    .threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCacheSize(2097152)
                    .diskCacheSize(2097152).diskCache(new UnlimitedDiscCache(cacheDir)).diskCacheFileCount(500)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(BaseApplication.getInstance(), 5000, 10000))
                    .writeDebugLogs().build();
            ImageLoader.getInstance().init(instance.config);
        }
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getOptioin(Integer defaultIcon, int radius, int margin) {
        DisplayImageOptions option;
        // Example: icon 7, radius 10, margin 0 looks up "7-10-0"; a later call with the same three
        // values gets the same object back.
        if (optionsCache.get(getKey(defaultIcon, radius, margin)) != null) {
            option = optionsCache.get(getKey(defaultIcon, radius, margin));
        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true);
            // Radius 0 keeps the default displayer, so images show unrounded and margin is
            // ignored.
            if (radius != 0) {
                builder.displayer(new RoundedBitmapDisplayer(radius, margin));
            }
            // Without an icon, nothing is shown while loading, for an empty URI or on failure.
            if (defaultIcon != null) {
                builder.showImageOnLoading(defaultIcon.intValue()).showImageForEmptyUri(defaultIcon.intValue())
                        .showImageOnFail(defaultIcon.intValue());
            }
            option = builder.build();
            optionsCache.put(getKey(defaultIcon, radius, margin), option);
        }
        return option;
    }

    public DisplayImageOptions getOptioin(Integer defaultIcon, Bitmap.Config bitmapConfig, int radius, int margin) {
        DisplayImageOptions option;
        // A null config is treated as RGB_565 both here and in the builder, so null and an
        // explicit RGB_565 share one entry. Example: "7-10-0-RGB_565", which always differs from
        // the three-part keys of the other overload.
        String key = getKey(defaultIcon, radius, margin) + "-" + (bitmapConfig == null ? Bitmap.Config.RGB_565 : bitmapConfig);
        if (optionsCache.get(key) != null) {
            option = optionsCache.get(key);
        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(bitmapConfig == null ? Bitmap.Config.RGB_565 : bitmapConfig)
                    .resetViewBeforeLoading(true);
            if (radius != 0) {
                builder.displayer(new RoundedBitmapDisplayer(radius, margin));
            }
            if (defaultIcon != null) {
                builder.showImageOnLoading(defaultIcon.intValue()).showImageForEmptyUri(defaultIcon.intValue())
                        .showImageOnFail(defaultIcon.intValue());
            }
            option = builder.build();
            optionsCache.put(key, option);
        }
        return option;
    }

    //缓存键: 默认图标-圆角-边距
    private String getKey(Integer defaultIcon, int radius, int margin) {
        // A null icon drops the first part; radius 10 and margin 0 give "10-0". Two parts versus
        // three keeps it apart from keys that carry an icon.
        return defaultIcon != null ? defaultIcon + "-" + radius + "-" + margin
                : new StringBuilder(String.valueOf(radius)).append("-").append(margin).toString();
    }
}
