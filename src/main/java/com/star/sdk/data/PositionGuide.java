/*
 * A widget with a single anchor placed by exactly one rule: a fixed offset from the parent's start
 * edge, a fixed offset from its end edge, or a percent value. The setters use -1 to mean unset and
 * keep only one rule active. setOrientation picks which anchor is used and rebuilds M and L around
 * it. f hands the active rule and the parent's edge anchors to the LinearSystem, and K0 reads the
 * anchor's value back out of it.
 */
package com.star.sdk.data;

import java.util.HashMap;

public class PositionGuide extends ConstraintWidget {
    /**
     * The setters keep at most one of these three values different from -1.
     */
    protected float percent = -1.0F;
    protected int beginPosition = -1;
    protected int endPosition = -1;
    /**
     * Starts as E, and setOrientation switches it between E and D; it is the only element of M and
     * fills every slot of L.
     */
    private ConstraintAnchor anchor;
    /**
     * A value of 1 selects D and answers LEFT/RIGHT in n; any other value selects E and answers
     * TOP/BOTTOM.
     */
    private int orientation;
    private int pendingState;

    public PositionGuide() {
        this.anchor = this.E;
        this.orientation = 0;
        this.pendingState = 0;
        // M is emptied so the anchor is its only element, and every slot of L points at that same
        // anchor.
        this.M.clear();
        this.M.add(this.anchor);
        int length = this.L.length;

        for(int i = 0; i < length; ++i) {
            this.L[i] = this.anchor;
        }

    }

    @Override
    public void K0(LinearSystem system) {
        // Does nothing without a parent from H(). With orientation 1, the anchor's value goes to
        // G0, the parent's w() goes to i0, and H0 and F0 get 0. Otherwise the value goes to H0,
        // the parent's Q() goes to F0, and G0 and i0 get 0.
        if (this.H() != null) {
            int position = system.y(this.anchor);
            if (this.orientation == 1) {
                this.G0(position);
                this.H0(0);
                this.i0(this.H().w());
                this.F0(0);
            } else {
                this.G0(0);
                this.H0(position);
                this.F0(this.H().Q());
                this.i0(0);
            }

        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getBeginPosition() {
        return this.beginPosition;
    }

    public int getEndPosition() {
        return this.endPosition;
    }

    public float getPercent() {
        return this.percent;
    }

    public void setBeginPosition(int position) {
        // Values of -1 or below are ignored. A valid value clears the other two rules, so
        // setBeginPosition(40) after setPercent(0.5F) leaves beginPosition 40 and percent -1.
        if (position > -1) {
            this.percent = -1.0F;
            this.beginPosition = position;
            this.endPosition = -1;
        }

    }

    public void setEndPosition(int position) {
        if (position > -1) {
            this.percent = -1.0F;
            this.beginPosition = -1;
            this.endPosition = position;
        }

    }

    public void setPercent(float value) {
        // Any value above -1.0F, including 0 and values over 1, is stored, and both offsets are
        // cleared.
        if (value > -1.0F) {
            this.percent = value;
            this.beginPosition = -1;
            this.endPosition = -1;
        }

    }

    public void setOrientation(int orientation) {
        // Passing the current orientation does nothing, so M and L are rebuilt only when the value
        // actually changes.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.M.clear();
            if (this.orientation == 1) {
                this.anchor = this.D;
            } else {
                this.anchor = this.E;
            }

            this.M.add(this.anchor);
            int length = this.L.length;

            for(int i = 0; i < length; ++i) {
                this.L[i] = this.anchor;
            }

        }
    }

    @Override
    public void f(LinearSystem system) {
        // The cast throws ClassCastException for a parent that is not a ConstraintContainer; a
        // null parent passes the cast and makes f do nothing.
        ConstraintWidget parent = (ConstraintContainer) this.H();
        if (parent != null) {
            ConstraintAnchor begin = parent.n(ConstraintAnchor.b.LEFT);
            ConstraintAnchor end = parent.n(ConstraintAnchor.b.RIGHT);
            // The defaults use LEFT/RIGHT and index 0 of P.O; orientation 0 switches below to
            // TOP/BOTTOM and index 1.
            boolean parentWrapContent = this.P != null && this.P.O[0] == ConstraintWidget.b.WRAP_CONTENT;

            // 水平方向的引导线以父控件的上下边为参照
            if (this.orientation == 0) {
                begin = parent.n(ConstraintAnchor.b.TOP);
                end = parent.n(ConstraintAnchor.b.BOTTOM);
                parentWrapContent = this.P != null && this.P.O[1] == ConstraintWidget.b.WRAP_CONTENT;
            }

            // Rules are tried in the order begin, end, percent; when none is set, nothing is added
            // to the system.
            if (this.beginPosition != -1) {
                SolverVariable guide = system.q(this.anchor);
                system.e(guide, system.q(begin), this.beginPosition, 8);
                if (parentWrapContent) {
                    system.h(system.q(end), guide, 0, 5);
                }
            } else if (this.endPosition != -1) {
                SolverVariable guide = system.q(this.anchor);
                SolverVariable parentEnd = system.q(end);
                // The end offset is negated, so an endPosition of 30 passes -30 together with the
                // parent's end variable.
                system.e(guide, parentEnd, -this.endPosition, 8);
                // The extra h terms are added only when the parent's dimension on this axis is
                // WRAP_CONTENT.
                if (parentWrapContent) {
                    system.h(guide, system.q(begin), 0, 5);
                    system.h(parentEnd, guide, 0, 5);
                }
            } else if (this.percent != -1.0F) {
                system.d(LinearSystem.s(system, system.q(this.anchor), system.q(end), this.percent));
            }

        }
    }

    @Override
    public boolean g() {
        return true;
    }

    @Override
    public void l(ConstraintWidget source, HashMap map) {
        // super.l runs first, and the cast throws ClassCastException for any source that is not a
        // PositionGuide. Orientation is set through setOrientation so that anchor, M and L follow
        // the copied value.
        super.l(source, map);
        PositionGuide guide = (PositionGuide) source;
        this.percent = guide.percent;
        this.beginPosition = guide.beginPosition;
        this.endPosition = guide.endPosition;
        this.setOrientation(guide.orientation);
    }

    @Override
    public ConstraintAnchor n(ConstraintAnchor.b type) {
        // Only edges along the current axis return the anchor. Asking for the other axis, such as
        // LEFT with orientation 0, breaks out of the switch and reaches the AssertionError.
        // Baseline, center and NONE return null.
        switch(type) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            default:
                break;
        }
        throw new AssertionError(type.name());
    }
}
