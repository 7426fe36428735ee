/*
 * A four-digit PIN keypad view: each digit or delete tap edits a buffer and redraws four dot
 * images, and the fourth digit triggers a salted hash of the buffer. With no stored password set,
 * the hash goes to the listener's onMessage; otherwise it is compared with the stored hash, a
 * mismatch shakes the dots and vibrates, and onStatusChanged reports the outcome. The buffer is
 * cleared 200 ms after every check. setPasswordToVerify and setResultListener take effect only if
 * called before the fourth digit, and setInputEnabled can block all taps.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.ResultCallbacks.ResultListener;

public class LockPinView extends LinearLayout implements View.OnClickListener {
    private LinearLayout dotsContainer;
    /**
     * Dot i shows filled when at least i+1 digits are entered; updateDots relies on the dot index
     * matching the buffer length.
     */
    private ImageView[] passwordDots;
    /**
     * Holds at most four digit characters; the length checks in onClick keep its length between 0
     * and 4.
     */
    private StringBuilder input = new StringBuilder();
    private ResultListener resultListener;
    private String passwordToVerify;
    /**
     * Only NORMAL and DISABLE are assigned in this class, through setInputEnabled; any state other
     * than DISABLE accepts taps.
     */
    private PinState state = PinState.NORMAL;
    private Vibrator vibrator;
    /**
     * Read once when the class loads and shared by all instances.
     */
    private static final String hashSalt = AppSettings.getPasswordSalt();
    private enum PinState {
        NORMAL, FAILURE, SUCCESS, DISABLE
    }
    public LockPinView(Context context) {
        this(context, null);
    }

    public LockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public LockPinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public LockPinView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setupViews();
    }

    /**
     * Every constructor that calls this starts by clearing children, so the layout is never added
     * twice. The inflated layout must contain every id looked up below, or the setTypeface and
     * setOnClickListener calls fail.
     */
    private void setupViews() {
        removeAllViews();
        // Inflated without a parent and then added with MATCH_PARENT params, so the layout fills
        // this view.
        View rootView = inflate(getContext(), R.layout.layout_pin_view, null);
        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        passwordDots = new ImageView[4];
        passwordDots[0] = findViewById(R.id.pin_passwd_1);
        passwordDots[1] = findViewById(R.id.pin_passwd_2);
        passwordDots[2] = findViewById(R.id.pin_passwd_3);
        passwordDots[3] = findViewById(R.id.pin_passwd_4);
        dotsContainer = findViewById(R.id.pin_passwd);

        TextView one = findViewById(R.id.one);
        one.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        one.setOnClickListener(this);

        TextView two = findViewById(R.id.two);
        two.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        two.setOnClickListener(this);

        TextView three = findViewById(R.id.three);
        three.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        three.setOnClickListener(this);

        TextView four = findViewById(R.id.four);
        four.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        four.setOnClickListener(this);

        TextView five = findViewById(R.id.five);
        five.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        five.setOnClickListener(this);

        TextView six = findViewById(R.id.six);
        six.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        six.setOnClickListener(this);

        TextView seven = findViewById(R.id.seven);
        seven.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        seven.setOnClickListener(this);

        TextView eight = findViewById(R.id.eight);
        eight.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        eight.setOnClickListener(this);

        TextView nine = findViewById(R.id.nine);
        nine.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        nine.setOnClickListener(this);

        TextView zero = findViewById(R.id.zero);
        zero.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        zero.setOnClickListener(this);

        View delete = findViewById(R.id.delete);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Digit keys append their view tag, so each key's tag in the layout must hold its digit
        // character.
        switch (view.getId()) {
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
                // Once four digits are in, further digits are ignored until the delayed clear
                // empties the buffer.
                if (PinState.DISABLE != state && input.length() < 4) {
                    input.append(view.getTag().toString());
                    vibrate(30);
                    if (4 == input.length()) {
                        // Runs before updateDots below, so the fourth dot is filled after the
                        // check and stays visible until the 200 ms clear.
                        verifyPin();
                    }
                }
                break;

            case R.id.delete:
                if (PinState.DISABLE != state && input.length() > 0){
                    input.delete(input.length() - 1, input.length());
                    vibrate(30);
                }
                break;

            default:
                break;
        }
        // Runs after every click, including ignored ones, where it just redraws the current dots.
        updateDots();
    }

    /**
     * Example: with "12" entered, length 2 empties dot 2 and fills dot 1; after deleting from
     * "123" the same calls empty the removed third dot. At length 4 only dot 3 is set, and at
     * length 0 only dot 0 is emptied.
     */
    private void updateDots() {
        int length = input.length();
        if (length < 4) {
            passwordDots[length].setImageResource(R.drawable.setting_pin_white_circle);
        }
        if (length > 0) {
            passwordDots[length - 1].setImageResource(R.drawable.setting_pin_white_circle_checked);
        }
    }

    private void verifyPin() {
        if (4 == input.length()) {
            String hashedInput = hashPassword(input.toString());
            // TextUtils.isEmpty treats null and "" alike, so with no stored hash the entry is
            // reported rather than checked.
            if (TextUtils.isEmpty(passwordToVerify)) {
                if (resultListener != null) {
                    resultListener.onMessage(hashedInput);
                }
            } else {
                boolean result = hashedInput.equals(passwordToVerify);
                if (!result) {
                    dotsContainer.startAnimation(createShakeAnimation(0.2f));
                    vibrate(60);
                }
                if (resultListener != null) {
                    resultListener.onStatusChanged(result, 1);
                }
            }
            // Clears the buffer and all dots on the UI thread after 200 ms, giving the shake and
            // the filled dots time to show.
            postDelayed(clearRunnable, 200);
        }
    }

    /**
     * Only toggles between NORMAL and DISABLE; a disabled view ignores digit and delete taps but
     * keeps its buffer.
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            if (PinState.NORMAL != state) {
                state = PinState.NORMAL;
            }
        } else {
            if (PinState.DISABLE != state) {
                state = PinState.DISABLE;
            }
        }
    }
    /**
     * Also run by clearRunnable; unlike updateDots it resets the whole buffer and all four dots at
     * once.
     */
    public void clearInput () {
        input.delete(0, input.length());
        for (int i = 0; i < 4; ++i) {
            passwordDots[i].setImageResource(R.drawable.setting_pin_white_circle);
        }
    }
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearInput();
        }
    };

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setPasswordToVerify(String passwordToVerify) {
        this.passwordToVerify = passwordToVerify;
    }

    // Salted hash of the entered PIN, compared with the stored password
    private String hashPassword(String password) {
        return ActivityUtils.hash(hashSalt + password);
    }

    /**
     * The Vibrator is fetched on the first vibration and reused; nothing happens when vibration is
     * off in settings.
     */
    private void vibrate(long duration) {
        if (AppSettings.isVibrationEnabled()) {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(duration);
        }
    }

    /**
     * Offsets are fractions of the animated view's own width: with 0.2 one child moves the dots
     * row left by 20% over 200 ms decelerating, the other right by 20% over 300 ms bouncing. Both
     * start together since neither has a start offset, and passing false keeps each child's own
     * interpolator.
     */
    private Animation createShakeAnimation(float offset) {
        TranslateAnimation left = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, -offset
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0);
        left.setDuration(200);
        left.setInterpolator(new DecelerateInterpolator());

        TranslateAnimation right = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, offset
                , Animation.ABSOLUTE, 0
                , Animation.ABSOLUTE, 0);
        right.setDuration(300);
        right.setInterpolator(new BounceInterpolator());

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(left);
        set.addAnimation(right);
        return set;
    }
}
