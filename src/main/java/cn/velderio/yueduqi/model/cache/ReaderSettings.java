/*
 * Keeps the reader's display options in memory. The constructor loads each option from the
 * "read.conf" preferences with a built-in default, getters return the fields (getFontSize also
 * derives a size when none is stored), and most setters update the field and write its key back.
 * Because preferences are read only at construction, an instance does not see changes made through
 * another one. Brightness is held separately for day and night mode, text color is derived from
 * the background index and the mode, and a full-screen change also runs the optional Task
 * listener.
 */
package cn.velderio.yueduqi.model.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ReaderView;
import cn.velderio.yueduqi.model.Task;

/**
 * Reader settings kept in the "read.conf" preferences. Every setter commits synchronously.
 */
public class ReaderSettings implements ReaderView {
    /**
     * getTextColor maps 0 to 6 to fixed colors, 7 to customTextColor and anything else to a
     * fallback color; the default is 7.
     */
    private int backgroundIndex;
    /**
     * Kept per mode: getBrightness and setBrightness pick one by dayMode, so switching mode
     * switches the value returned.
     */
    private int dayBrightness;
    private boolean dayMode;
    private int fontSize;
    private int nightBrightness;
    /**
     * setAutoReadSpeed accepts 1 to 20, and 8 gives factor 1.0 in getAutoReadFactor.
     */
    private int autoReadSpeed;
    private int turnPageMode;
    private boolean portrait;
    /**
     * The initializer is overwritten by the constructor, which reads "fsn" with the same default.
     */
    private boolean fullScreen = true;
    /**
     * Optional Task that setFullScreen runs after each call; null means none.
     */
    private Task listener;
    private int customBgColor;
    private int customTextColor;
    /**
     * Custom positions are stored as floats under their own keys and returned as x, y arrays by
     * getCustomBgPoint and getCustomTextPoint.
     */
    private float customBgX;
    private float customBgY;
    private float customTextX;
    private float customTextY;
    private float customBgBarX;
    private float customTextBarX;
    /**
     * Used only as constructor defaults for the custom positions when the matching keys are
     * missing.
     */
    private float defaultBgX = 0.17F;
    private float defaultBgY = 0.15F;
    private float defaultTextX = 0.55F;
    private float defaultTextY = 0.85F;
    private float defaultBgBarX = 0.8F;
    private float defaultTextBarX = 0.0F;

    public ReaderSettings() {
        SharedPreferences prefs = this.preferences();
        this.dayMode = prefs.getBoolean("idlm", true);
        this.portrait = prefs.getBoolean("ivs", true);
        this.dayBrightness = prefs.getInt("db", 0);
        this.nightBrightness = prefs.getInt("nb", 0);
        this.backgroundIndex = prefs.getInt("bg", 7);
        // A stored font size of 0 means it is derived from the screen in getFontSize.
        this.fontSize = prefs.getInt("fs", 0);
        this.fullScreen = prefs.getBoolean("fsn", true);
        this.autoReadSpeed = prefs.getInt("ars", 8);
        this.customBgColor = prefs.getInt("cbgcolor", -1514016);
        this.customTextColor = prefs.getInt("ctextcolor", -12698309);
        this.customBgX = prefs.getFloat("cus bg bt x", this.defaultBgX);
        this.customBgY = prefs.getFloat("cus bg bt y", this.defaultBgY);
        this.customTextX = prefs.getFloat("cus tc bt x", this.defaultTextX);
        this.customTextY = prefs.getFloat("cus tc bt y", this.defaultTextY);
        this.customBgBarX = prefs.getFloat("cus bg bar bt x", this.defaultBgBarX);
        this.customTextBarX = prefs.getFloat("cus tc bar bt x", this.defaultTextBarX);
        // Defaults to 2; setTurnPageMode stores any int without a range check.
        this.turnPageMode = prefs.getInt("tpm", 2);
    }

    /**
     * Looked up on each call rather than cached, and every setter opens its own editor on it.
     */
    private SharedPreferences preferences() {
        return Reader.getInstance().getSharedPreferences("read.conf", Context.MODE_PRIVATE);
    }

    @Override
    public int getAutoReadSpeed() {
        return this.autoReadSpeed;
    }

    @Override
    public int getFontSize(WindowManager windowManager) {
        // The derived size is cached in the field but never written to preferences; only setFontSize
        // persists a font size. A short side of 540 or less keeps 28. For 720: 28 × 1.333 = 37,
        // rounded down to 36. For 1080: 28 × 2 = 56.
        if(this.fontSize == 0) {
            // scale the default size with the shorter screen side, rounded to even and capped at 60
            this.fontSize = 28;
            DisplayMetrics metrics = new DisplayMetrics();
            // Width and height follow the current orientation, so taking the smaller one gives the
            // same size in portrait and landscape.
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int shortSide;
            if(metrics.widthPixels < metrics.heightPixels) {
                shortSide = metrics.widthPixels;
            } else {
                shortSide = metrics.heightPixels;
            }

            double scale = (double)shortSide / 540.0D;
            if(scale > 1.0D) {
                this.fontSize = (int)((double)this.fontSize * scale);
                // Example for a short side of 1440: 28 × 2.667 = 74, above 60, so the result is
                // 60.
                this.fontSize = 60 < this.fontSize?60:this.fontSize / 2 * 2;
            }
        }

        return this.fontSize;
    }

    @Override
    public void setCustomBgBarX(float value) {
        this.customBgBarX = value;
        Editor editor = this.preferences().edit();
        editor.putFloat("cus bg bar bt x", value);
        editor.commit();
    }

    @Override
    public void setCustomBgPoint(float x, float y) {
        this.customBgX = x;
        this.customBgY = y;
        Editor editor = this.preferences().edit();
        editor.putFloat("cus bg bt x", x);
        editor.putFloat("cus bg bt y", y);
        editor.commit();
    }

    @Override
    public void setAutoReadSpeed(int speed) {
        // Out-of-range values such as 0 or 21, and the current value, are ignored without a write.
        if(speed != this.autoReadSpeed && speed >= 1 && speed <= 20) {
            this.autoReadSpeed = speed;
            Editor editor = this.preferences().edit();
            editor.putInt("ars", this.autoReadSpeed);
            editor.commit();
        }

    }

    @Override
    public void setFullScreenListener(Task listener) {
        this.listener = listener;
    }

    @Override
    public void setFullScreen(boolean enabled) {
        this.fullScreen = enabled;
        Editor editor = this.preferences().edit();
        editor.putBoolean("fsn", this.fullScreen);
        editor.commit();
        // The listener runs after the field and preference are updated, even when the value did
        // not change.
        if(this.listener != null) {
            this.listener.perform();
        }

    }

    @Override
    public double getAutoReadFactor() {
        double factor = 1.0D;
        // Below 8 the ratio is square-rooted and above it squared: speed 2 gives sqrt(0.25) = 0.5,
        // speed 16 gives 2² = 4, and speed 20 gives 2.5² = 6.25.
        if(this.autoReadSpeed != 8) {
            factor = (double)(1.0F * (float)this.autoReadSpeed) / 8.0D;
            if(this.autoReadSpeed < 8) {
                factor = Math.sqrt(factor);
            } else {
                factor *= factor;
            }
        }

        return factor;
    }

    @Override
    public void setCustomTextBarX(float value) {
        this.customTextBarX = value;
        Editor editor = this.preferences().edit();
        editor.putFloat("cus tc bar bt x", value);
        editor.commit();
    }

    @Override
    public void setCustomTextPoint(float x, float y) {
        this.customTextX = x;
        this.customTextY = y;
        Editor editor = this.preferences().edit();
        editor.putFloat("cus tc bt x", x);
        editor.putFloat("cus tc bt y", y);
        editor.commit();
    }

    @Override
    public void setBrightness(int value) {
        Editor editor = this.preferences().edit();
        // Writes the day or night brightness, depending on the current mode.
        if(this.dayMode) {
            this.dayBrightness = value;
            editor.putInt("db", this.dayBrightness);
        } else {
            this.nightBrightness = value;
            editor.putInt("nb", this.nightBrightness);
        }

        editor.commit();
    }

    @Override
    public boolean isDayMode() {
        return this.dayMode;
    }

    @Override
    public void setBackgroundIndex(int index) {
        // Writes only on a change, as setTurnPageMode and setAutoReadSpeed also do.
        if(this.backgroundIndex != index) {
            this.backgroundIndex = index;
            Editor editor = this.preferences().edit();
            editor.putInt("bg", this.backgroundIndex);
            editor.commit();
        }

    }

    @Override
    public void toggleDayMode() {
        // Flipping the mode also changes which brightness getBrightness returns and whether
        // getTextColor uses the background table.
        this.dayMode = !this.dayMode;
        Editor editor = this.preferences().edit();
        editor.putBoolean("idlm", this.dayMode);
        editor.commit();
    }

    @Override
    public void setCustomBgColor(int color) {
        this.customBgColor = color;
        Editor editor = this.preferences().edit();
        editor.putInt("cbgcolor", this.customBgColor);
        editor.commit();
    }

    @Override
    public void setCustomTextColor(int color) {
        this.customTextColor = color;
        Editor editor = this.preferences().edit();
        editor.putInt("ctextcolor", this.customTextColor);
        editor.commit();
    }

    @Override
    public boolean isPortrait() {
        return this.portrait;
    }

    @Override
    public void togglePortrait() {
        this.portrait = !this.portrait;
        Editor editor = this.preferences().edit();
        editor.putBoolean("ivs", this.portrait);
        editor.commit();
    }

    @Override
    public void setFontSize(int size) {
        // Any value is stored, including 0, which makes getFontSize derive the size from the
        // screen again.
        this.fontSize = size;
        Editor editor = this.preferences().edit();
        editor.putInt("fs", this.fontSize);
        editor.commit();
    }

    @Override
    public int getBrightness() {
        return this.dayMode?this.dayBrightness:this.nightBrightness;
    }

    @Override
    public void setTurnPageMode(int mode) {
        if(this.turnPageMode != mode) {
            this.turnPageMode = mode;
            Editor editor = this.preferences().edit();
            editor.putInt("tpm", this.turnPageMode);
            editor.commit();
        }

    }

    @Override
    public int getBackgroundIndex() {
        return this.backgroundIndex;
    }

    @Override
    public int getCustomBgColor() {
        return this.customBgColor;
    }

    @Override
    public float[] getCustomBgPoint() {
        // A new array on each call, so callers can change it without affecting the stored
        // position; x is at index 0 and y at index 1.
        float[] point = new float[]{this.customBgX, this.customBgY};
        return point;
    }

    @Override
    public float[] getCustomTextPoint() {
        float[] point = new float[]{this.customTextX, this.customTextY};
        return point;
    }

    @Override
    public float getCustomBgBarX() {
        return this.customBgBarX;
    }

    @Override
    public float getCustomTextBarX() {
        return this.customTextBarX;
    }

    @Override
    public int getTextColor() {
        int color;
        if(this.isDayMode()) {
            // Case 7 uses the custom text color instead of a fixed one.
            switch (backgroundIndex) {
                case 0:
                    color = -11913167;
                    break;
                case 1:
                    color = -15194096;
                    break;
                case 2:
                    color = -16777216;
                    break;
                case 3:
                    color = -1051657;
                    break;
                case 4:
                    color = -1583179;
                    break;
                case 5:
                    color = -16704768;
                    break;
                case 6:
                    color = -10878952;
                    break;
                case 7:
                    color = this.customTextColor;
                    break;
                default:
                    // Indexes outside 0 to 7 fall back to this fixed color.
                    color = -65536;
            }
        } else {
            // In night mode the background index is ignored and one fixed color is used.
            color = -12303292;
        }

        return color;
    }

    @Override
    public boolean isFullScreen() {
        return this.fullScreen;
    }

    @Override
    public int getTurnPageMode() {
        return this.turnPageMode;
    }
}
