/*
 * Grows the shadow layer on the button's shared paint while pressed and shrinks it after release,
 * by 0.5 per draw, requesting an immediate redraw for each step.
 */
package co.selrinex.android.ui.buttons.fab;

import android.graphics.Canvas;

/**
 * Animates the button's shadow radius while it is pressed.
 */
class ShadowEffect extends ButtonEffect {

    private float radius;

    ShadowEffect(ActionButton button) {
        super(button);
        initRadius();
    }

    private void initRadius() {
        radius = getButton().getShadowRadius();
    }

    @Override
    void draw(Canvas canvas) {
        animate();
        getButton().getPaint().setShadowLayer(
                radius,
                getButton().getShadowXOffset(),
                getButton().getShadowYOffset(),
                getButton().getShadowColor()
        );
    }

    float maxRadius() {
        return 2 * baseRadius();
    }

    float baseRadius() {
        return getButton().getShadowRadius();
    }

    /**
     * With a base radius of 4, a press takes 8 draws to reach 8 and a release takes 8 draws back
     * down. Once idle, the radius is resynced to the button's current shadow radius.
     */
    void animate() {
        if(isPressed() && radius < maxRadius()) {
            radius += 0.5f;
            getButton().getInvalidator().markInvalidateNow();
        } else if(!isPressed() && radius > baseRadius()) {
            radius -= 0.5f;
            getButton().getInvalidator().markInvalidateNow();
        } else if(!isPressed()) {
            radius = getButton().getShadowRadius();
        }
    }

    void setRadius(float radius) {
        this.radius = radius;
    }

}
