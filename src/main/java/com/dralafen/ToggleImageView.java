/*
 * Draws a small two-state icon. Two embedded image strings are decoded, scaled to a 10 dp square
 * and kept as the active and inactive bitmaps, and the view sizes itself as a 20 dp box at the
 * left of a FrameLayout parent. It starts showing the inactive image with toggled false.
 * applyToggle swaps the shown bitmap and records the state that hasToggle reads. reset blanks the
 * image and drops both bitmaps, after which toggling shows nothing until the fields are set again.
 */
package com.dralafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.sdk.util.CommonUtils;

public final class ToggleImageView extends ImageView {

    /**
     * Holds the last state passed to applyToggle; it is false until the first call, and reset
     * leaves it unchanged.
     */
    boolean toggled;
    /**
     * These fields are public and read on every applyToggle call, so assigning a new bitmap here
     * changes what the next toggle shows but not the image already displayed.
     */
    public Bitmap activeBitmap;
    public Bitmap inactiveBitmap;

    public ToggleImageView(Context context) {
        super(context);
        this.toggled = false;

        // Each size is converted from dp to pixels and truncated by the int cast, so a conversion
        // giving 22.5 becomes 22. The 10 dp value is reused both as the bitmap edge and as the
        // left margin.
        int iconSize = (int) CommonUtils.dpToPx(context, 10);
        int viewSize = (int) CommonUtils.dpToPx(context, 20);
        int topMargin = (int) CommonUtils.dpToPx(context, 15);

        // The decoded image is scaled to iconSize by iconSize with filtering on. Its source
        // proportions are ignored, so a non-square source would be stretched to a square.
        activeBitmap = Bitmap.createScaledBitmap(CommonUtils.decodeBitmap(
                "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEn0lEQVR4AV2Uc3AkWxSH79q2bdu2bduM0ZMOJy/mxMnaG07MP7JZTNaKs7ZRb95kZn7v3K5KL07V1xdV97s8zX6P7Ozs6gTj/Pz5s83nzz82fPz83fv9xy/n3r//dO7jx69eX7/+WPv27Y9WBCPkMZXIFQDVCVZY+Kr5uw+f/Z49f/312bOXeFxQhDt370nw+rPnL/H8xZvPb99/9iwvL29MyGM5/CN3PH/+eiSJXpWUPsHly9EIDgnWq4JUupCQEF1QUJBOpQrkdX10dAzKy5+R/NXTFy/eDiJkh7zk0tJnI0pKyv/NyMiCu7ub1sfHx0ASo6+vD+zs7ODm5obAwECoVCqjt5eXwcrKQpuWlo6i4tJvBQVlAwkurcY/7N69e00KCoufJyenwF60+8/H2xv/uLpi39492LljOy6cPw8fH28Igi0cHOxhamKCSxcvwszMRBsXF4+CguKShw8f1icY458HDx575uVdw9bNm7Q7d+zAhnXrsHTxYgQGBKCsrAw8NBoNlixaKIn5ZLm5uUhLS8OiBfO0Gs1NPHpU5EgwdutWcYvc3LyPgiDAy9PTcOb0aURERIAmwu+Rn68BPQTagYiioiLY24u4e/cudu/aqXd3c8f16/mv8/NLG9F2H66Ii0vAoYMH9Fqt1oi/Qq/Xg0d6ejroTPmkSE5OxqmTJ5GakoLQkBDjkkULDJmZ2bhz5/58lnfthjI0NAzmZma6ysEGg0HCaDQSBvBIIYmfn6+0Kn5BKSQ7deoUoqOj0a9n1wr+KvLybgh0yzlRfMmHDx3UVVRUgAcXUchyHjk5ORg9cgTu378PTw8PpKamIiI8HGq1Go0Z00VFRSEzK0fF6OojnZ2c+ZZ1FPI2ufR3YVZWFkaNGC4JPdzdpRXys46Pj+NnS+8zlI4iPZCp1SlOrkpX7N+3V4e/gmSyMCEhAWFhodJte9AKefvs2TM4TdsmYUUYHZtanWTNYmISFqtUwZgyfpzhypUrxtLSUnoCj0C5/Mf2k5KScPzYMQi2tsjMzJSeVBaVokJh7NGhtSEyIgqxsepZJIxpHBYW/mbDurV8Jn37Fk14iV30Hm/cuIHKc9Vobkj9vj4+dJt3oBBspafUvCbT79y+HSR8duLEiXqMPiwiIsrB28sb40cP186cNhWzpk9D9w5tJIGVpQUeP37Mtyu1RUpDSwsL3Lp1CzwtqU/r7+eP8PBIK4Ix/hFDQuoG+AcWmhw5ir7dO2unTBiPGVOnEJMlCadT6xaYPkVqY/bMGfz9STLToybw9wu4J4piTYKxCxcuVCMYHXRvd3ePj/v37cPAPj21Qwf0048ZOdw4bdJETCUmjR+LsSOHUznOOKhPTz2XHTxwgN6k+2tvpXdXQnLxDyNzdYK5uLj0VjorC2ysrLFo/nwMGdDP0Ld7lwpC16d7Z13fHl0raCIDz2mFoIDSRXlPqVR2JWQHr3DkjiNHjtRxdnS2s7UVXvK/yt7de7Bty1Zs27oVe/fsgamJKd208NzJwcl6xYoVNQl57N9Cefscc3PzBvYK+3miINpSqAQbIVBhq7ARRcfZpqam9QhGyGMq+R8L0w4eH/I0uAAAAABJRU5ErkJggg=="),
                iconSize,
                iconSize,
                true);

        inactiveBitmap = Bitmap.createScaledBitmap(CommonUtils.decodeBitmap(
                "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9fZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68xu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bgtHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg=="),
                iconSize,
                iconSize,
                true);

        // A transparent background leaves only the bitmap visible over whatever the parent draws.
        setBackgroundColor(Color.TRANSPARENT);
        // FrameLayout parameters carry the gravity and margins, which only a FrameLayout parent
        // applies. The box is twice the bitmap edge: at 2 px per dp, the bitmap is 20 px across
        // inside a 40 px box.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewSize, viewSize, Gravity.LEFT);
        // Only the left and top margins are set; right and bottom are passed back from the fresh
        // parameters, where they start at zero.
        layoutParams.setMargins(iconSize, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        setLayoutParams(layoutParams);
        // The view starts with the inactive image, matching toggled being false.
        setImageBitmap(inactiveBitmap);
    }

    /**
     * Repeats the constructor's setup: it decodes and rescales both images again, replaces both
     * bitmap fields, re-applies the layout parameters and shows the inactive image. It does not
     * touch toggled, so a call made while toggled is true leaves the inactive image showing with
     * the flag still true until applyToggle runs again.
     */
    private void init(Context context) {
        int iconSize = (int) CommonUtils.dpToPx(context, 10);
        int viewSize = (int) CommonUtils.dpToPx(context, 20);
        int topMargin = (int) CommonUtils.dpToPx(context, 15);

        activeBitmap = Bitmap.createScaledBitmap(CommonUtils.decodeBitmap(
                "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEn0lEQVR4AV2Uc3AkWxSH79q2bdu2bduM0ZMOJy/mxMnaG07MP7JZTNaKs7ZRb95kZn7v3K5KL07V1xdV97s8zX6P7Ozs6gTj/Pz5s83nzz82fPz83fv9xy/n3r//dO7jx69eX7/+WPv27Y9WBCPkMZXIFQDVCVZY+Kr5uw+f/Z49f/312bOXeFxQhDt370nw+rPnL/H8xZvPb99/9iwvL29MyGM5/CN3PH/+eiSJXpWUPsHly9EIDgnWq4JUupCQEF1QUJBOpQrkdX10dAzKy5+R/NXTFy/eDiJkh7zk0tJnI0pKyv/NyMiCu7ub1sfHx0ASo6+vD+zs7ODm5obAwECoVCqjt5eXwcrKQpuWlo6i4tJvBQVlAwkurcY/7N69e00KCoufJyenwF60+8/H2xv/uLpi39492LljOy6cPw8fH28Igi0cHOxhamKCSxcvwszMRBsXF4+CguKShw8f1icY458HDx575uVdw9bNm7Q7d+zAhnXrsHTxYgQGBKCsrAw8NBoNlixaKIn5ZLm5uUhLS8OiBfO0Gs1NPHpU5EgwdutWcYvc3LyPgiDAy9PTcOb0aURERIAmwu+Rn68BPQTagYiioiLY24u4e/cudu/aqXd3c8f16/mv8/NLG9F2H66Ii0vAoYMH9Fqt1oi/Qq/Xg0d6ejroTPmkSE5OxqmTJ5GakoLQkBDjkkULDJmZ2bhz5/58lnfthjI0NAzmZma6ysEGg0HCaDQSBvBIIYmfn6+0Kn5BKSQ7deoUoqOj0a9n1wr+KvLybgh0yzlRfMmHDx3UVVRUgAcXUchyHjk5ORg9cgTu378PTw8PpKamIiI8HGq1Go0Z00VFRSEzK0fF6OojnZ2c+ZZ1FPI2ufR3YVZWFkaNGC4JPdzdpRXys46Pj+NnS+8zlI4iPZCp1SlOrkpX7N+3V4e/gmSyMCEhAWFhodJte9AKefvs2TM4TdsmYUUYHZtanWTNYmISFqtUwZgyfpzhypUrxtLSUnoCj0C5/Mf2k5KScPzYMQi2tsjMzJSeVBaVokJh7NGhtSEyIgqxsepZJIxpHBYW/mbDurV8Jn37Fk14iV30Hm/cuIHKc9Vobkj9vj4+dJt3oBBspafUvCbT79y+HSR8duLEiXqMPiwiIsrB28sb40cP186cNhWzpk9D9w5tJIGVpQUeP37Mtyu1RUpDSwsL3Lp1CzwtqU/r7+eP8PBIK4Ix/hFDQuoG+AcWmhw5ir7dO2unTBiPGVOnEJMlCadT6xaYPkVqY/bMGfz9STLToybw9wu4J4piTYKxCxcuVCMYHXRvd3ePj/v37cPAPj21Qwf0048ZOdw4bdJETCUmjR+LsSOHUznOOKhPTz2XHTxwgN6k+2tvpXdXQnLxDyNzdYK5uLj0VjorC2ysrLFo/nwMGdDP0Ld7lwpC16d7Z13fHl0raCIDz2mFoIDSRXlPqVR2JWQHr3DkjiNHjtRxdnS2s7UVXvK/yt7de7Bty1Zs27oVe/fsgamJKd208NzJwcl6xYoVNQl57N9Cefscc3PzBvYK+3miINpSqAQbIVBhq7ARRcfZpqam9QhGyGMq+R8L0w4eH/I0uAAAAABJRU5ErkJggg=="),
                iconSize,
                iconSize,
                true);

        inactiveBitmap = Bitmap.createScaledBitmap(CommonUtils.decodeBitmap(
                "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9fZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68xu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bgtHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg=="),
                iconSize,
                iconSize,
                true);

        setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewSize, viewSize, Gravity.LEFT);
        layoutParams.setMargins(iconSize, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        setLayoutParams(layoutParams);
        setImageBitmap(inactiveBitmap);
    }


    /**
     * Shows activeBitmap for true and inactiveBitmap for false, reading the fields at call time.
     * After reset both fields are null, so either value clears the image while the flag is still
     * recorded.
     */
    private void applyToggle(boolean on) {
        // The image is swapped before the on is updated, so hasToggle reports the new state only
        // after the bitmap has been set.
        setImageBitmap(on ? activeBitmap : inactiveBitmap);
        toggled = on;
    }

    /**
     * Returns the flag as last set by applyToggle, or false if it has never been called.
     */
    private boolean hasToggle() {
        return toggled;
    }

    /**
     * Clears the displayed image first and then both bitmap fields. toggled is left as it was, and
     * later applyToggle calls show no image until new bitmaps are assigned to the public fields or
     * init runs.
     */
    private void reset() {
        setImageBitmap(null);
        inactiveBitmap = null;
        activeBitmap = null;
    }
}
