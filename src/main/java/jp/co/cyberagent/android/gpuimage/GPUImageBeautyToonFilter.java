package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Filters run in the order added: bilateral smoothing, then white balance, then the tone curve
 * read from an asset.
 */
public class GPUImageBeautyToonFilter extends GPUImageFilterGroup {
    GPUImageBilateralFilter bilateralfilter = new GPUImageBilateralFilter(4.0f);

    GPUImageToneCurveFilter filter;
    private InputStream is;
    GPUImageWhiteBalanceFilter overlayBlendFilter;

    public GPUImageBeautyToonFilter(Context context) {

        addFilter(this.bilateralfilter);
        this.overlayBlendFilter = new GPUImageWhiteBalanceFilter();
        addFilter(this.overlayBlendFilter);

        AssetManager localAssetManager = context.getAssets();
        this.filter = new GPUImageToneCurveFilter();
        try {
            this.is = localAssetManager.open("beautywhite.acv");
            this.filter.setFromCurveFileInputStream(this.is);
            this.is.close();
            // Added only after the curve file has been read; on IOException the group keeps just
            // the first two filters.
            addFilter(this.filter);
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

    public GPUImageBeautyToonFilter(Context context,String name) {

        addFilter(this.bilateralfilter);
        this.overlayBlendFilter = new GPUImageWhiteBalanceFilter();
        addFilter(this.overlayBlendFilter);

        AssetManager localAssetManager = context.getAssets();
        this.filter = new GPUImageToneCurveFilter();
        try {
            // The name is a path inside the app's assets, opened the same way as the default curve
            // file.
            this.is = localAssetManager.open(name);
            this.filter.setFromCurveFileInputStream(this.is);
            this.is.close();
            addFilter(this.filter);
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }


}
