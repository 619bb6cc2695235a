/*
 * Builds a three-stage GPUImage filter group: bilateral smoothing, white balance at its default
 * settings, then a tone curve read from an asset curve file. Stages run in the order they are
 * added. The two constructors differ only in which asset supplies the curve.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageBeautyToonFilter extends GPUImageFilterGroup {
    /**
     * Created in the field initializer, so it exists before either constructor body adds it as the
     * first stage.
     */
    GPUImageBilateralFilter bilateralfilter = new GPUImageBilateralFilter(4.0f);

    GPUImageToneCurveFilter toneCurveFilter;
    private InputStream is;
    GPUImageWhiteBalanceFilter whiteBalanceFilter;

    public GPUImageBeautyToonFilter(Context context) {

        addFilter(this.bilateralfilter);
        this.whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        addFilter(this.whiteBalanceFilter);

        AssetManager assetManager = context.getAssets();
        this.toneCurveFilter = new GPUImageToneCurveFilter();
        try {
            this.is = assetManager.open("beautywhite.acv");
            this.toneCurveFilter.setFromCurveFileInputStream(this.is);
            this.is.close();
            // The curve stage is added only after its file loads; on IOException the trace is
            // printed and the group keeps just two stages.
            addFilter(this.toneCurveFilter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GPUImageBeautyToonFilter(Context context,String name) {

        addFilter(this.bilateralfilter);
        this.whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        addFilter(this.whiteBalanceFilter);

        AssetManager assetManager = context.getAssets();
        this.toneCurveFilter = new GPUImageToneCurveFilter();
        try {
            // Same pipeline as the default constructor, except the curve comes from a caller-named
            // asset path.
            this.is = assetManager.open(name);
            this.toneCurveFilter.setFromCurveFileInputStream(this.is);
            this.is.close();
            addFilter(this.toneCurveFilter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
