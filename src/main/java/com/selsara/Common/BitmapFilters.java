/*
 * Applies image filters to Android bitmaps with support-library RenderScript, either as a numbered
 * preset chosen in applyPreset or by calling one filter method directly. Each filter creates its
 * own RenderScript context and wraps the passed bitmap in an Allocation. It runs one or more
 * kernels or intrinsics into a result Allocation of the same type, copies that result back into
 * the bitmap it returns, and destroys the context and allocations. With makeCopy set, the result
 * lands in a mutable copy and the passed bitmap is only read; otherwise the passed bitmap is
 * overwritten in place. Exceptions inside a filter are caught, so the filter returns its bitmap
 * instead of propagating the error.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;
import android.support.v8.renderscript.ScriptIntrinsicBlend;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v8.renderscript.ScriptIntrinsicConvolve5x5;
import android.support.v8.renderscript.ScriptIntrinsicLUT;

/**
 * Holds no fields, and every method is static. Each filter sets up and tears down its own
 * RenderScript context, so calls share no RenderScript state, and one preset run creates exactly
 * one context.
 */
public class BitmapFilters {
    /**
     * Maps a preset number from 1 to 85 onto one filter call with fixed arguments. Every case
     * passes makeCopy false, so the chosen filter writes into source directly, and the only copy
     * ever made is the one at the top. The inner filters receive a non-null bitmap and work in
     * place, so the returned bitmap is the same object as source, which is image itself when
     * makeCopy is false.
     */
    public static Bitmap applyPreset(Context context, Bitmap image, final int id, final boolean makeCopy) {
        // Bitmap.copy with mutable true gives a writable bitmap in the same config, and it can
        // return null, which the check below turns into a null result. When makeCopy is true,
        // image must be non-null because getConfig is called on it first. A null image with
        // makeCopy false simply reaches the check as a null source.
        Bitmap source = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        if (null == source)
            return null;

        // Any id outside 1 to 85, including 0 and negatives, matches no case, so source comes back
        // unfiltered: the caller's bitmap, or its fresh copy when makeCopy is true.
        switch (id) {
            case 1:
                // SoftWarm
                source = colorLevels(context, source, 252, 212, 116, 1, false);
                break;
            case 2:
                // Warm
                source =  colorLevels(context, source, 254, 222, 173, 1, false);
                break;
            case 3:
                // yellow
                source =  colorLevels(context, source, 233, 215, 160, 1, false);
                break;
            case 4:
                // SoftPink
                source =  colorLevels(context, source, 248, 229, 220, 1, false);
                break;
            case 5:
                // P1-SoftWarm
                source = colorLevelsSoftenInverted(context, source, 253, 211, 150, 1, -100f, false);
                break;
            case 6:
                // P1-Warm
                source =  colorLevelsSoftenInverted(context, source, 254, 222, 173, 1, -100f, false);
                break;
            case 7:
                // P1-yellow
                source =  colorLevelsSoftenInverted(context, source, 233, 215, 160, 1, -100f, false);
                break;
            case 8:
                // P1-SoftPink
                source =  colorLevelsSoftenInverted(context, source, 248, 229, 220, 1, -100f, false);
                break;
            case 9:
                // P1-SoftWarm-Deep
                source = colorLevelsSoftenInverted(context, source, 252, 212, 116, 1, -200f, false);
                break;
            case 10:
                // P1-Warm-Deep
                source =  colorLevelsSoftenInverted(context, source, 253, 211, 150, 1, -150f, false);
                break;
            case 11:
                // P1-yellow-Deep
                source =  colorLevelsSoftenInverted(context, source, 233, 225, 170, 1, -150f, false);
                break;
            case 12:
                // P1-PinkOil
                source =  colorLevelsSoften(context, source, 220, 150, 160, 1, 0.1f, false);
                break;
            case 13:
                source =  colorLevelsSoften(context, source, 200, 180, 200, 1, 0.1f, false);
                break;

            case 14:
                // P2-Film
                source =  filmCurve(context, source, false);
                break;
            case 15:
                // P2-High Contrast
                source =  contrast(context, source, 0.5f, false);
                break;
            case 16:
                // P2-Take back
                source =  pinch(context, source, -50f, false);
                break;
            case 17:
                // P2-Sugar
                source =  pinch(context, source, 100f, false);
                break;
            case 18:
                // P2-RedEdge
                source =  swirl(context, source, 0.8f, 0.5f, 20.0f, 0.07f, 0f, 0f, 0.5f, false);
                break;
            case 19:
                // P2-GreenBlue
                source =  swirl(context, source, 0.8f, 0.5f, 20.0f, 0.12f, 0.06f, 0.02f, 0.5f, false);
                break;
            case 20:
                // P2-Messy-Blue
                source =  swirl(context, source, 0.8f, 0.5f, 20.0f, 0.05f, 0.05f, 0.07f, 0.5f, false);
                break;
            case 21:
                // P2-BlueGrey
                source =  swirl(context, source, 0.8f, 0.5f, 20.0f, 0.02f, 0.05f, 0.07f, 0.5f, false);
                break;
            case 22:
                // Sharper
                source =  sharpen5x5(context, source, 6f, false);
                break;
            case 23:
                // sharper 3x3
                source =  sharpen3x3(context, source, 1.0f, false);
                break;
            case 24:
                // Emboss 50
                source =  emboss(context, source, 50f, false);
                break;
            case 25:
                // Emboss 70
                source =  emboss(context, source, 70f, false);
                break;
            case 26:
                // Grayscale
                source =  grayscale(context, source, false);
                break;
            case 27:
                // BulgeTail
                source = bulge(context, source, 0.5f,0.7f,20.0f, false);
                break;
            case 28:
                // Bulge
                source =  bulge(context, source, 0.7f,0.7f,20.0f, false);
                break;
            case 29:
                // Saturate 0.2
                source =  saturate(context, source, 0.2f, false);
                break;
            case 30:
                // Saturate 0.4
                source =  saturate(context, source, 0.4f, false);
                break;
            case 31:
                // Vignette
                source =  vignette(context, source, false);
                break;
            case 32:
                // Glow 0.2
                source =  softGlow(context, source, 0.2f, false);
                break;
            case 33:
                // Glow 0.5
                source =  softGlow(context, source, 0.5f, false);
                break;
            case 34:
                // Glow 1.2
                source =  softGlow(context, source, 1.2f, false);
                break;
            case 35:
                // Glow 1.5
                source =  softGlow(context, source, 1.5f, false);
                break;
            case 36:
                // Glow 2.0
                source =  softGlow(context, source, 2.0f, false);
                break;
            case 37:
                // Threshold-Bin 6
                source =  threshold(context, source, 6, false);
                break;
            case 38:
                // Threshold-Bin 10
                source =  threshold(context, source, 10, false);
                break;
            case 39:
                // Threshold-Bin 20
                source =  threshold(context, source, 20, false);
                break;

            case 40:
                // style tail - Engrave
                source =  edgeDetect(context, source, 1.0f, false);
                break;
            case 41:
                // style tail - Emboss
                source =  edgeEnhance(context, source, 1.0f, false);
                break;


                // Tail Color Curve Change
            case 42:
                // gamma 0.4
                source =  gammaCurve(context, source, 0.4f, false);
                break;
            case 43:
                // gamma 0.6
                source =  gammaCurve(context, source, 0.6f, false);
                break;

            case 44:
                // Brightness 0.15
                source =  brightness(context, source, 0.15f, false);
                break;
            case 45:
                // Brightness 0.2
                source =  brightness(context, source, 0.2f, false);
                break;
            case 46:
                // Brightness 0.5
                source =  brightness(context, source, 0.5f, false);
                break;


            case 47:
                // Blur 5
                source =  blur(context, source, 5f, false);
                break;
            case 48:
                // Blur 10
                source =  blur(context, source, 10f, false);
                break;
            case 49:
                // Blur 20
                source =  blur(context, source, 20f, false);
                break;

                // Create Tail Tint Color
            case 50:
                // Red 1.05
                source =  colorTint(context, source, 0, 1.05f, false);
                break;
            case 51:
                // Red 1.5
                source =  colorTint(context, source, 0, 1.5f, false);
                break;
            case 52:
                // Green 0.5
                source =  colorTint(context, source, 1, 0.5f, false);
                break;
            case 53:
                // Green 1.05
                source =  colorTint(context, source, 1, 1.05f, false);
                break;
            case 54:
                // Green 1.5
                source =  colorTint(context, source, 1, 1.5f, false);
                break;
            case 55:
                // Blue 1.05
                source =  colorTint(context, source, 2, 1.05f, false);
                break;
            case 56:
                // Blue 1.5
                source =  colorTint(context, source, 2, 1.5f, false);
                break;

            case 57:
                // Exposure -0.2
                source =  exposure(context, source, -0.2f, false);
                break;
            case 58:
                // Exposure -0.1
                source =  exposure(context, source, -0.1f, false);
                break;

            case 59:
                // Exposure 0.1
                 source =  exposure(context, source, 0.1f, false);
                break;
            case 60:
                // Exposure 0.2
                 source =  exposure(context, source, 0.2f, false);
                break;
            case 61:
                // Exposure 0.3
                 source =  exposure(context, source, 0.3f, false);
                break;

            case 62:
                // Exposure 0.4
                 source =  exposure(context, source, 0.4f, false);
                break;
            case 63:
                // Exposure 0.5
                 source =  exposure(context, source, 0.5f, false);
                break;

            case 64:
                // Snow
                 source =  fadeEdges(context, source, 1,1.4f, false);
                break;
            case 65:
                // White Mount
                 source =  fadeEdges(context, source, 2,2.0f, false);
                break;
            case 66:
                 source =  fadeEdges(context, source, 0,1.4f, false);
                break;

            case 67:
                // Sparkle
                 source =  highlight(context, source, 2.0f, false);
                break;

            case 68:
                // Invert
                 source =  invert(context, source, false);
                break;


                // tail levels
            case 69:
                // Levels 0
                source =  levels(context, source, 0, false);
                break;
            case 70:
                // Levels 1
                source =  levels(context, source, 1, false);
                break;
            case 71:
                // Levels 2
                source =  levels(context, source, 2, false);
                break;

            case 72:
                source =  colorBalance(context, source, 0.8f, 1.15f, 1.05f, false);
                break;


            case 73:
                // Ripple 0.5
                 source =  ripple(context, source, 0.5f, false);
                break;
            case 74:
                // Ripple 1.5
                 source =  ripple(context, source, 1.5f, false);
                break;
            case 75:
                // Ripple 3.0
                 source =  ripple(context, source, 3.0f, false);
                break;

            case 76:
                // Mirror
                 source =  mirror(context, source, false);
                break;


                // Contrast
            case 77:
                // Wall 1.25
                 source =  contrast(context, source, 1.25f, false);
                break;
            case 78:
                // Wall 1.5
                 source =  contrast(context, source, 1.5f, false);
                break;
            case 79:
                // Wall 1.75
                 source =  contrast(context, source, 1.75f, false);
                break;
            case 80:
                // Wall 2.0
                 source =  contrast(context, source, 2.0f, false);
                break;

                // Blend Tail
            case 81:
                // Paper 1
                source = blendTexture(context, source, HImageUtils.loadAssetBitmap(context, "paper1.jpg"), false);
                break;
            case 82:
                // Paper 2
                source = blendTexture(context, source, HImageUtils.loadAssetBitmap(context, "paper2.jpg"), false);
                break;
            case 83:
                // Paper 3
                source = blendTexture(context, source, HImageUtils.loadAssetBitmap(context, "paper3.jpg"), false);
                break;
            case 84:
                // Paper 4
                source = blendTexture(context, source, HImageUtils.loadAssetBitmap(context, "paper4.jpg"), false);
                break;
            case 85:
                // Paper 5
                source = blendMode(context, source, HImageUtils.loadAssetBitmap(context, "paper5.png"), 2, false);
                break;
        }
        // source is still the bitmap chosen at the top, because no filter here gets a null bitmap,
        // and each writes into and returns what it is given.
        return source;
    }

    /**
     * Runs TintKernel over every pixel with the given channel index and scale. Presets use
     * channels 0, 1 and 2 with scales from 0.5 to 1.5, and fadeEdges uses the same kernel after
     * its convolution.
     */
    public static Bitmap colorTint(Context context, Bitmap image, int channel, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        TintKernel tint = null;
        if (null == src)
            return null;
        try {
            rs = RenderScript.create(context);
            // The allocation is built from image, not src. With makeCopy true, this reads the
            // original and writes only into the copy. With makeCopy false, both names refer to one
            // bitmap, which is read here and later overwritten by copyTo. The same holds in every
            // filter below.
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // createTyped gives output the same element type and dimensions as input, so the pass
            // maps pixels one to one and copyTo can fill a bitmap of the original size.
            output = Allocation.createTyped(rs, input.getType());
            tint = new TintKernel(rs);
            // setScale and setChannel must come before forEachRoot, because the kernel reads those
            // globals while the pass runs.
            tint.setScale(scale);
            tint.setChannel(channel);
            tint.forEachRoot(input, output);
            // copyTo runs only after the kernel has filled output. If any earlier step throws, the
            // catch skips this copy and the destroy calls after the failing step.
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            tint.destroy();
        } catch (Exception ignored) {
        }
        // Returns src on both paths: filtered on success, and with its pixels untouched when a
        // step before copyTo threw.
        return src;
    }

    /**
     * Passes scale to EmbossKernel and maps each pixel from input to output; the presets call it
     * with 50 and 70.
     */
    public static Bitmap emboss(Context context, Bitmap image, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        EmbossKernel emboss = null;
        if (null == src)
            return null;
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            emboss = new EmbossKernel(rs);
            emboss.setScale(scale);
            emboss.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            emboss.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    /**
     * Sets up BulgeKernel with the allocation's width and height, a fixed 0.5, 0.5 pair, and the
     * caller's radius, ratio and strength, then maps input to output.
     */
    public static Bitmap bulge(Context context, Bitmap image, float radius, float ratio, float strength, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        BulgeKernel bulge = null;
        if (null == src)
            return null;
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            bulge = new BulgeKernel(rs);
            // invokeSetup runs once, before forEachRoot, so the values it receives are in place
            // before any pixel is mapped.
            bulge.invokeSetup(input.getType().getX(), input.getType().getY(), 0.5f, 0.5f, radius, ratio, strength);
            bulge.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            bulge.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Gives VignetteKernel both allocations and the bitmap size as globals, in addition to passing
     * input and output to forEachRoot.
     */
    public static Bitmap vignette(Context context, Bitmap image, boolean makeCopy) {
        Bitmap source = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        VignetteKernel vignette = null;
        if (null == source)
            return null;
        try {
            rs = RenderScript.create(context);
            input =
                    Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            vignette = new VignetteKernel(rs);
            vignette.setInput(input);
            vignette.setOutput(output);
            // source has the same width and height as image whether or not it is a copy, so these
            // match the allocation's size.
            vignette.setWidth(source.getWidth());
            vignette.setHeight(source.getHeight());
            vignette.forEachRoot(input, output);
            output.copyTo(source);
            rs.destroy();
            input.destroy();
            output.destroy();
            vignette.destroy();
        } catch (Exception ignored) {
        }

        return source;
    }

    /**
     * Like bulge, calls invokeSetup with the width, the height and the fixed 0.5, 0.5 pair, then
     * sets the three channel deltas and the decay as globals before the single pass.
     */
    public static Bitmap swirl(Context context, Bitmap image, float radius, float ratio, float strength, float dr, float dg, float db, float decay, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        SwirlKernel swirl = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            swirl = new SwirlKernel(rs);

            swirl.invokeSetup(input.getType().getX(), input.getType().getY(), 0.5f, 0.5f, radius, ratio, strength);
            swirl.setDeltaRed(dr);
            swirl.setDeltaGreen(dg);
            swirl.setDeltaBlue(db);
            swirl.setDecay(decay);
            swirl.forEachRoot(input, output);

            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            swirl.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Divides the first nine weights of coff by scale in place, runs the 3x3 convolution
     * intrinsic, then runs a ColorMatrixKernel pass with alpha 0xFF over the result. The caller's
     * array is changed, so passing the same array twice divides it twice; the wrappers below build
     * a new array per call. With scale 2, sharpen3x3's centre 9 becomes 4.5 and each -1 becomes
     * -0.5, and the weights' sum drops from 1 to 0.5.
     */
    public static Bitmap applyConvolution3x3(Context context, Bitmap image, float[] coff, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicConvolve3x3 convolution = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            // U8_4 matches the 8-bit four-channel allocation that createFromBitmap makes for an
            // ARGB_8888 bitmap. The intrinsic convolves all four channels, alpha included.
            convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));

            ColorMatrixKernel alphaPass = new ColorMatrixKernel(rs);

            // Only the 3x3 kernel entries are scaled
            for (int i = 0; i < 9; i++) {
                // Only indices 0 to 8 are touched. An array shorter than nine throws here, the
                // catch takes it, and src comes back unfiltered. A scale of 0 turns the weights
                // into infinities, and 0 weights into NaN.
                coff[i] /= scale;
            }

            // setCoefficients takes the already divided weights; dividing after this call would
            // not change the pass.
            convolution.setCoefficients(coff);
            convolution.setInput(input);
            convolution.forEach(output);

            // The alpha pass runs in place on output, after the convolution and before copyTo, so
            // its result is what lands in src. Without it, edgeDetect's zero-sum weights would
            // leave a flat opaque area with alpha 0.
            alphaPass.setAlpha(0xFF);
            alphaPass.forEachRoot(output, output);


            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            convolution.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Builds a fresh sharpen kernel on each call, with a centre of 9 and eight weights of -1
     * summing to 1, so the in-place scaling in applyConvolution3x3 never builds up across calls.
     */
    public static Bitmap sharpen3x3(Context context, Bitmap src, float scale, boolean makeCopy) {
        float[] coff = { -1, -1, -1, -1, 9, -1, -1, -1, -1 };
        return applyConvolution3x3(context, src, coff, scale, makeCopy);
    }

    /**
     * Same shape as applyConvolution3x3, but with a fixed 5x5 kernel and no alpha pass; all 25
     * weights are divided by scale.
     */
    public static Bitmap sharpen5x5(Context context, Bitmap image, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicConvolve5x5 convolution = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            convolution = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));
            float[] coff = {
                    -1,-1,-1,-1,-1,
                    -1, 2, 2, 2,-1,
                    -1, 2,8, 2,-1,
                    -1, 2, 2, 2,-1,
                    -1,-1,-1,-1,-1,
            };

            // With scale 8, the weights would sum to exactly 1; the preset's 6 gives 8/6. Alpha is
            // scaled by the same sum and clamped, so a flat opaque area keeps alpha 255 while the
            // sum is 1 or more.
            for (int i = 0; i < coff.length; i++) {
                coff[i] /= scale;
            }
            convolution.setCoefficients(coff);
            convolution.setInput(input);
            convolution.forEach(output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            convolution.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Uses horizontal Sobel weights (columns -1, 0, 1 with the middle row doubled) through
     * applyConvolution3x3, so only changes from left to right give output. A left column of 100
     * and a right column of 200 give -400 + 800 = 400, clamped to 255; the mirror case clamps to
     * 0.
     */
    public static Bitmap edgeDetect(Context context, Bitmap image, float scale, boolean makeCopy) {
        return applyConvolution3x3(context, image, new float[] { -1, 0, 1, -2, 0, 2, -1, 0, 1 }, scale, makeCopy);
    }

    /**
     * Eight neighbours of weight 1 against a centre of -7 sum to 1, so a flat area keeps its value
     * while a pixel that differs from its neighbours flips to the other side. With neighbours at
     * 100, a centre of 90 gives 800 - 630 = 170, and a centre of 110 gives 30.
     */
    public static Bitmap edgeEnhance(Context context, Bitmap image, float scale, boolean makeCopy) {
        return applyConvolution3x3(context, image, new float[] { 1, 1, 1, 1, -7, 1, 1, 1, 1 }, scale, makeCopy);
    }

    /**
     * Uses BlurKernel, a script class with a root kernel, rather than the ScriptIntrinsicBlur used
     * by blur. The presets pass radii from 0.2 to 2.0.
     */
    public static Bitmap softGlow(Context context, Bitmap image, float radius, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        BlurKernel blur = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = new BlurKernel(rs);
            blur.setRadius(radius);
            blur.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            blur.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    /**
     * Passes scale to SepiaKernel.setScale and maps each pixel; presets 29 and 30 use 0.2 and 0.4.
     */
    public static Bitmap saturate(Context context, Bitmap image, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        SepiaKernel sepia = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            sepia = new SepiaKernel(rs);
            sepia.setScale(scale);
            sepia.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            sepia.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Runs GrayscaleKernel with no parameters. Output has the input's type, so the result is still
     * a four-channel bitmap.
     */
    public static Bitmap grayscale(Context context, Bitmap image, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        GrayscaleKernel grayscale = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            grayscale = new GrayscaleKernel(rs);
            grayscale.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            grayscale.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Sets the kernel's brightness global and maps each pixel; the presets pass 0.15, 0.2 and 0.5.
     */
    public static Bitmap brightness(Context context, Bitmap image, float brightness, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        BrightnessKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new BrightnessKernel(rs);
            kernel.setBrightness(brightness);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }


    /**
     * Unlike the forEachRoot filters, drives ContrastCurveKernel through invokeFilter, which works
     * from the gamma, input, output and script globals set just before it.
     */
    public static Bitmap gammaCurve(Context context, Bitmap image, float gamma, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ContrastCurveKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new ContrastCurveKernel(rs);
            kernel.setGamma(gamma);
            kernel.setInput(input);
            kernel.setOutput(output);
            // The script is handed a reference to itself. All four setters must run before
            // invokeFilter, because that call is where the kernel uses them and it is the only
            // call here that starts work.
            kernel.setScript(kernel);
            kernel.invokeFilter();
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }

        return src;

    }

    /**
     * Runs InvertKernel as a parameterless pixel map from input to output.
     */
    public static Bitmap invert(Context context, Bitmap image, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        InvertKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new InvertKernel(rs);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    /**
     * Sets the exposure value and maps each pixel. Presets use values from -0.2 to 0.5;
     * colorLevelsSoften uses the same kernel with its scale, and blendMode uses it with 0.1 after
     * a multiply.
     */
    public static Bitmap exposure(Context context, Bitmap image, float exposure, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ExposureKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new ExposureKernel(rs);
            kernel.setExposure(exposure);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    public static Bitmap pinch(Context context, Bitmap image, float amount, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        PinchKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new PinchKernel(rs);
            kernel.setAmount(amount);
            // setAmount comes before invokeSetup, so the setup call sees the new amount;
            // colorLevelsSoftenInverted keeps the same order.
            kernel.invokeSetup();
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    public static Bitmap blur(Context context, Bitmap image, float radius, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The intrinsic accepts a radius above 0 and at most 25. Outside that range, setRadius
            // throws, and src is returned unblurred.
            blur.setRadius(radius);
            blur.setInput(input);
            blur.forEach(output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            blur.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    public static Bitmap threshold(Context context, Bitmap image, int levels, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ThresholdKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new ThresholdKernel(rs);
            // Besides receiving pixels through forEachRoot, the kernel gets the input allocation
            // as a global, along with the image's width and height and the level count.
            kernel.setInput(input);
            kernel.setWidth(image.getWidth());
            kernel.setHeight(image.getHeight());
            kernel.setLevels(levels);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Convolves with a 5x5 kernel whose only non-zero weights lie on the main diagonal, each
     * 1/length, so each output pixel is a weighted sum of the five diagonal pixels through it.
     * With length 2, the weights are 0.5 and sum to 2.5: a flat value of 80 becomes 200, and
     * anything above 102 clamps to 255.
     */
    public static Bitmap highlight(Context context, Bitmap image, float length, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript RS = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicConvolve5x5 convolution = null;
        if (null == src) {
            return null;
        }
        try {
            RS = RenderScript.create(context);
            input = Allocation.createFromBitmap(RS, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(RS, input.getType());
            convolution = ScriptIntrinsicConvolve5x5.create(RS, Element.U8_4(RS));
            float[] coff = {
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0,1
            };
            // A length of 5 would make the weights sum to 1 and give a plain diagonal average;
            // smaller lengths brighten more.
            for (int i = 0; i < coff.length; i++) {
                coff[i] /= length;
            }
            convolution.setCoefficients(coff);
            convolution.setInput(input);
            convolution.forEach(output);
            output.copyTo(src);
            RS.destroy();
            input.destroy();
            output.destroy();
            convolution.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Passes the integer level index straight to LevelsKernel; the presets use 0, 1 and 2.
     */
    public static Bitmap levels(Context context, Bitmap image, int levels, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        LevelsKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new LevelsKernel(rs);
            kernel.setLevels(levels);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Sets one scale per colour channel; preset 72 passes 0.8, 1.15 and 1.05 for red, green and
     * blue.
     */
    public static Bitmap colorBalance(Context context, Bitmap image, float rScale, float gScale, float bScale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ColorBalanceKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new ColorBalanceKernel(rs);
            kernel.setRedScale(rScale);
            kernel.setGreenScale(gScale);
            kernel.setBlueScale(bScale);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    /**
     * Fills a 256-entry lookup table per colour channel from fixed formulas, then maps every pixel
     * through it with ScriptIntrinsicLUT. Red and green follow S-shaped curves that meet at 0.5,
     * pulling shadows down and highlights up. Blue is squeezed into a straight line from 0.25 to
     * 0.75.
     */
    public static Bitmap filmCurve(Context context, Bitmap image, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicLUT kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = ScriptIntrinsicLUT.create(rs, Element.U8_4(rs));
            for (int i = 0; i < 256; i++) {
                // u runs from 0 at index 0 to 1 at index 255. At index 64, u is about 0.251, which
                // gives red 16, green 32 and blue 96.
                float u = (float) i / 255.0f;
                float r, g, b;
                // Red 4u^3, mirrored above 0.5
                if (u < 0.5f) {
                    // Both halves give 0.5 at u = 0.5, so the curve has no jump where the branch
                    // switches; green below works the same way.
                    r = 4 * u * u * u;
                } else {
                    float v = 1.0f - u;
                    r = 1.0f - 4 * v * v * v;
                }
                // Adding 0.5 before the int cast rounds to nearest for these non-negative values:
                // red at u = 1 is 255.5, which casts to 255.
                kernel.setRed(i,(int) (r * 255f + 0.5f));
                // Green 2u^2, mirrored above 0.5
                if (u < 0.5f) {
                    g = 2 * u * u;
                } else {
                    float v = 1.0f - u;
                    g = 1.0f - 2 * v * v;
                }
                kernel.setGreen(i,(int) (g * 255f + 0.5f));
                // Blue 0.5f * u + 0.25f
                b = 0.5f * u + 0.25f;
                // Blue runs from 64 at index 0 to 191 at index 255, so this channel never reaches
                // full black or white. The alpha table is never set and keeps the intrinsic's
                // default.
                kernel.setBlue(i, (int) (b * 255f + 0.5f));
            }
            // forEach takes both allocations directly; this intrinsic needs no setInput call.
            kernel.forEach(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }

        return src;
    }

    /**
     * Samples the input through a clamped, linearly filtered sampler rather than receiving it per
     * pixel, with a fixed 0.5, 0.5 pair and the caller's amount passed to setup.
     */
    public static Bitmap ripple(Context context, Bitmap image, float amount, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        RippleKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            // Uses the short createFromBitmap overload, unlike the other filters; the allocation
            // still matches image's size and is read only through the kernel's input global.
            input = Allocation.createFromBitmap(rs, image);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new RippleKernel(rs);
            kernel.setInput(input);
            // With CLAMP_LINEAR, reads outside the image repeat the edge pixels, and coordinates
            // between pixels blend their neighbours.
            kernel.setSampler(Sampler.CLAMP_LINEAR(rs));
            kernel.invokeSetup(input.getType().getX(), input.getType().getY(), 0.5f, 0.5f, amount);
            // forEachRoot gets only output, so the kernel runs once per output pixel and takes
            // colour from the sampled input global; invokeSetup has to run first so its values are
            // in place.
            kernel.forEachRoot(output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Mode 1 of blendMode: multiplies the texture into the image, then lifts exposure by 0.1.
     */
    public static Bitmap blendTexture(Context context, Bitmap image, Bitmap texture, boolean makeCopy) {
        return blendMode(context, image, texture, 1, makeCopy);
    }

    // Blend Modes:
    // 1 = MULTIPLY, followed by a slight exposure lift
    // 2 = SRC_OVER
    // any other value leaves the image unchanged
    public static Bitmap blendMode(Context context, Bitmap image, Bitmap texture, int mode, boolean makeCopy) {
        // The result is built in input itself: the blend intrinsic writes over its second
        // allocation, and input, not a separate output, is copied back into src.
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation texture_input = null;
        ScriptIntrinsicBlend blend = null;
        if (null == src) {
            return null;
        }
        try {
            // The texture is rescaled with filtering to the image's exact size, because the blend
            // intrinsic pairs pixels one to one. A null texture throws here, and src comes back
            // unchanged.
            Bitmap paper = Bitmap.createScaledBitmap(texture, image.getWidth(), image.getHeight(), true);
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image);
            texture_input = Allocation.createFromBitmap(rs, paper);
            blend = ScriptIntrinsicBlend.create(rs, Element.U8_4(rs));
            ExposureKernel kernel = new ExposureKernel(rs);
            switch (mode) {
                case 1:
                    // Multiplies each channel of the image by the texture's and stores the product
                    // in input. White texture areas leave the image nearly unchanged and darker
                    // ones darken it: 200 against a texture value of 128 gives about 100.
                    blend.forEachMultiply(texture_input, input);
                    kernel.setExposure(0.1f);
                    // The exposure pass runs in place on input after the multiply, so it acts on
                    // the multiplied result.
                    kernel.forEachRoot(input, input);
                    break;
                case 2:
                    // Source-over lays the texture on top of the image using the texture's alpha,
                    // so a fully opaque texture hides the image entirely.
                    blend.forEachSrcOver(texture_input, input);
                    break;
            }
            // Runs for every mode, so an unknown mode still copies the unchanged input back into
            // src.
            input.copyTo(src);
            rs.destroy();
            input.destroy();
            texture_input.destroy();
            blend.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Passes the factor to ContrastKernel.setContrast and maps each pixel; the presets use 0.5 and
     * 1.25 to 2.0.
     */
    public static Bitmap contrast(Context context, Bitmap image, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ContrastKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new ContrastKernel(rs);
            kernel.setContrast(scale);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }



    /**
     * Gives ColorLevelsKernel the three integer levels and an output level, then maps each pixel.
     * Presets 1 to 4 use values between 116 and 254, with output level 1.
     */
    public static Bitmap colorLevels(Context context, Bitmap image, int shadowL, int midtoneL, int highlightL, int outputL, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ColorLevelsKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new ColorLevelsKernel(rs);
            kernel.setShadow(shadowL);
            kernel.setMidtone(midtoneL);
            kernel.setHighlight(highlightL);
            kernel.setOutputLevel(outputL);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Two passes share one context. PinchKernel maps input into output, then ColorLevelsKernel
     * runs in place on output, so the levels act on the pinched result rather than the original
     * pixels.
     */
    public static Bitmap colorLevelsSoftenInverted(Context context, Bitmap image, int shadowL, int midtoneL, int highlightL, int outputL, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        PinchKernel softKernel = null;
        ColorLevelsKernel levelKernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            softKernel = new PinchKernel(rs);
            softKernel.setAmount(scale);
            softKernel.invokeSetup();
            softKernel.forEachRoot(input, output);
            levelKernel = new ColorLevelsKernel(rs);
            levelKernel.setShadow(shadowL);
            levelKernel.setMidtone(midtoneL);
            levelKernel.setHighlight(highlightL);
            levelKernel.setOutputLevel(outputL);
            // Running the second kernel with output as both source and destination needs no third
            // allocation. input still holds the original pixels afterwards but is not read again.
            levelKernel.forEachRoot(output, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            levelKernel.destroy();
            softKernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Same two-pass shape as colorLevelsSoftenInverted, but the first pass is ExposureKernel
     * instead of PinchKernel.
     */
    public static Bitmap colorLevelsSoften(Context context, Bitmap image, int shadowL, int midtoneL, int highlightL, int outputL, float scale, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ExposureKernel exposureKernel = null;
        ColorLevelsKernel levelKernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            exposureKernel = new ExposureKernel(rs);
            // Here scale is an exposure value, and the presets pass 0.1; colorLevelsSoftenInverted
            // treats its scale as a pinch amount instead.
            exposureKernel.setExposure(scale);
            exposureKernel.forEachRoot(input, output);
            levelKernel = new ColorLevelsKernel(rs);
            levelKernel.setShadow(shadowL);
            levelKernel.setMidtone(midtoneL);
            levelKernel.setHighlight(highlightL);
            levelKernel.setOutputLevel(outputL);
            levelKernel.forEachRoot(output, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            levelKernel.destroy();
            exposureKernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Channel selects the tint colour, and scale is the tint factor. The presets use channels 0, 1
     * and 2 with 1.4 or 2.0.
     */
    public static Bitmap fadeEdges(Context context, Bitmap image, int channel, float scale, boolean makeCopy) {
        // The same horizontal Sobel weights as edgeDetect, but never divided, so there is no scale
        // argument. They sum to 0, leaving flat areas at 0 in every channel.
        float[] coff = { -1, 0, 1, -2, 0, 2, -1, 0, 1 };
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicConvolve3x3 convolution = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            ColorMatrixKernel alphaPass = new ColorMatrixKernel(rs);
            TintKernel tint = new TintKernel(rs);
            // The convolution is the only pass that reads input, and flat areas come out of it as
            // 0, so the later passes work only on the edge responses that survive.
            convolution.setCoefficients(coff);
            convolution.setInput(input);
            convolution.forEach(output);
            tint.setScale(scale);
            tint.setChannel(channel);
            // The tint and alpha passes both run in place on output, after the convolution. Channel
            // is the same index as in colorTint.
            tint.forEachRoot(output, output);
            // This pass runs last, so its 0xFF setting is applied after whatever the convolution
            // did to alpha, which for a flat opaque area is 0, and before the copy into src.
            alphaPass.setAlpha(0xFF);
            alphaPass.forEachRoot(output, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            convolution.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }

    /**
     * Runs MirrorKernel as a parameterless pixel map into a separate output allocation, so the
     * pass reads from input and writes to output.
     */
    public static Bitmap mirror(Context context, Bitmap image, boolean makeCopy) {
        Bitmap src = (makeCopy) ? image.copy(image.getConfig(), true) : image;
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        MirrorKernel kernel = null;
        if (null == src) {
            return null;
        }
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            kernel = new MirrorKernel(rs);
            kernel.forEachRoot(input, output);
            output.copyTo(src);
            rs.destroy();
            input.destroy();
            output.destroy();
            kernel.destroy();
        } catch (Exception ignored) {
        }
        return src;
    }
}
