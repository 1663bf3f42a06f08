package com.pspdfkit.internal.views.annotations;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.GuideStyle;
import com.pspdfkit.internal.GeometryUtils;
import com.pspdfkit.internal.ThemeManager;
import com.pspdfkit.internal.ResizeState;

/**
 * Draws a dashed guide line for the resize handle that last snapped, and applies the snapping to
 * the resize bounds. Snap thresholds come from the configuration in screen units and are divided
 * by the zoom scale before use.
 */
public class ResizeGuideDrawer {
    /** More than 3:1 should have side snapping. */
    private static final float MIN_ASPECT_RATIO_GUIDE_SNAP = 3f;

    /** The handle whose guide is currently shown. */
    @Nullable
    private AnnotationView.ResizeHandle activeHandle;

    /** The path which will be drawn on screen. */
    @Nullable
    private Path guidePath;

    /** The allowance for user touch when working with snap guides. */
    @FloatRange(from = 0.0f)
    private final float guideSnapAllowance;

    /** The offset that the guide will add to the snap guides to make them larger than the resize resource. */
    @FloatRange(from = 0.0f)
    private final float guideOffset;

    /** The paint we use to draw the path. */
    @NonNull
    private final Paint paint;

    /** Holds all the values we want to track for the resize operation. */
    @NonNull
    private final ResizeState resizeState = new ResizeState();

    /** The view that this manager will draw a path on. */
    @NonNull
    private final AnnotationView view;

    public ResizeGuideDrawer(@NonNull AnnotationView view, @NonNull PdfConfiguration configuration) {
        final GuideStyle guideStyle = ThemeManager.getGuideStyle();

        this.view = view;
        this.guideSnapAllowance = configuration.getResizeGuideSnapAllowance();
        this.guideOffset = guideStyle.offset;

        // Setup the paint.
        paint = new Paint();
        paint.setColor(guideStyle.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(guideStyle.strokeWidth);

        // Create the path effect.
        float[] intervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = configuration.getGuideLineIntervals().get(i);
        }
        // Android's DashPathEffect needs an even number of on/off lengths, at least two, so the
        // configured intervals must supply that. The phase 0 starts each line at the beginning of
        // the first dash.
        paint.setPathEffect(new DashPathEffect(intervals, 0));
    }

    /** Resets all the state associated with the drawer. */
    public void reset() {
        // Reset all the state so we don't do anything.
        this.activeHandle = null;
        this.guidePath = null;
        view.invalidate();
    }

    /** Updates the guides on the active handle. */
    public void updateGuidePath() {
        // Don't do anything when no active handle is present.
        if (this.activeHandle == null) {
            return;
        }

        // Each guide runs from an anchor handle to a target handle. Corners use the opposite
        // corner, and sides span the middle of the other axis. When either position is null, the
        // guide and the active handle are cleared below.
        Point resizeGuideAnchor = null;
        Point resizeGuideTarget = null;

        switch (activeHandle) {
            case TOP_LEFT:
                resizeGuideAnchor = view.getHandlePosition(AnnotationView.ResizeHandle.BOTTOM_RIGHT);
                resizeGuideTarget = view.getHandlePosition(AnnotationView.ResizeHandle.TOP_LEFT);
                break;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                resizeGuideAnchor = view.getHandlePosition(AnnotationView.ResizeHandle.CENTER_LEFT);
                resizeGuideTarget = view.getHandlePosition(AnnotationView.ResizeHandle.CENTER_RIGHT);
                break;
            case TOP_RIGHT:
                resizeGuideAnchor = view.getHandlePosition(AnnotationView.ResizeHandle.BOTTOM_LEFT);
                resizeGuideTarget = view.getHandlePosition(AnnotationView.ResizeHandle.TOP_RIGHT);
                break;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                resizeGuideAnchor = view.getHandlePosition(AnnotationView.ResizeHandle.TOP_CENTER);
                resizeGuideTarget = view.getHandlePosition(AnnotationView.ResizeHandle.BOTTOM_CENTER);
                break;
            case BOTTOM_LEFT:
                resizeGuideAnchor = view.getHandlePosition(AnnotationView.ResizeHandle.TOP_RIGHT);
                resizeGuideTarget = view.getHandlePosition(AnnotationView.ResizeHandle.BOTTOM_LEFT);
                break;
            case BOTTOM_RIGHT:
                resizeGuideAnchor = view.getHandlePosition(AnnotationView.ResizeHandle.TOP_LEFT);
                resizeGuideTarget = view.getHandlePosition(AnnotationView.ResizeHandle.BOTTOM_RIGHT);
                break;
            default:
                break;
        }
        Pair<Point, Point> anchorTargetLine = (resizeGuideAnchor != null && resizeGuideTarget != null) ? new Pair<>(resizeGuideAnchor, resizeGuideTarget) : null;

        // If no guide points are found, clear the guide.
        if (anchorTargetLine == null || anchorTargetLine.first == null || anchorTargetLine.second == null) {
            this.activeHandle = null;
            this.guidePath = null;
            this.view.invalidate();
            return;
        }

        int startX = anchorTargetLine.first.x;
        int startY = anchorTargetLine.first.y;
        int endX = anchorTargetLine.second.x;
        int endY = anchorTargetLine.second.y;

        // Extend the line by the guide offset on both ends.
        switch (getHandleAxis(activeHandle)) {
            // Axis 2 belongs to the left and right handles, whose guide is vertical (top center to
            // bottom center). Subtracting the float offset from an int and casting back truncates
            // the fraction toward zero.
            case 2: {
                // Extend the guide along the y axis; the x values stay the same.
                startY -= guideOffset;
                endY += guideOffset;
            }
            break;
            case 3: {
                // Extend the guide along the x axis; the y values stay the same.
                startX -= guideOffset;
                endX += guideOffset;
            }
            break;
            case 4:
            // Diagonal guides are lengthened along their own slope. When the start lies right of
            // the end, direction flips the padding so both ends still move outward.
            case 5: {
                int direction = startX >= endX ? -1 : 1;
                float slope = (float) (endY - startY) / (endX - startX);

                float xSidePaddingGuide = guideOffset * direction;
                int leftX = (int) (startX - xSidePaddingGuide);
                int rightX = (int) (endX + xSidePaddingGuide);

                // Keep both ends on the original line, measured from the original start point.
                endY = (int) (startY + ((rightX - startX) * slope));
                startY = (int) (startY + ((leftX - startX) * slope));
                startX = leftX;
                endX = rightX;
            }
            break;
            default:
                break;
        }

        // Start by creating a new path every time.
        guidePath = new Path();
        guidePath.moveTo(startX, startY);
        guidePath.lineTo(endX, endY);
        view.invalidate();
    }

    /** Draws the guide lines on the canvas. */
    public void draw(@NonNull Canvas canvas) {
        // Nothing to draw until a guide path exists.
        if (guidePath == null) {
            return;
        }

        canvas.drawPath(guidePath, paint);
    }

    /**
     * Snaps the resize bounds to a guide for the given handle.
     *
     * @return true if a guide was applied.
     */
    public boolean applyResize(@NonNull RectF resizeBounds, @NonNull AnnotationView.ResizeHandle handle,
                               @NonNull RectF initialResizeBounds, @NonNull RectF finalResizeBounds,
                               @NonNull RectF pageBounds, boolean applyToEnd, float maxWidth, float maxHeight) {
        // Update the resize state for the current resize operation.
        resizeState.update(initialResizeBounds, resizeBounds);

        // Skip snapping when the size equals the given width and height.
        if (resizeState.getWidth() == maxWidth && resizeState.getHeight() == maxHeight) {
            // At exactly the maximum width and height no snap is tried. On the final pass the
            // caller's bounds are zeroed to signal that nothing was applied.
            if (applyToEnd) {
                resizeBounds.set(0, 0, 0, 0);
            }
            return false;
        }

        // Start by snapping corner handles to the diagonal.
        boolean appliedGuide = forcePointToGuideSide(handle, resizeState, finalResizeBounds, pageBounds, applyToEnd);

        // Otherwise snap side handles so the bounds become square.
        if (!appliedGuide && !applyToEnd) {
            appliedGuide = apply45DegreeGuideSides(handle, resizeState, pageBounds);
        }

        // If any guide was applied we should draw one.
        if (appliedGuide) {
            // Update the active handle.
            this.activeHandle = handle;
            return true;
        }

        // Set the resize bounds to 0 if we are trying to apply the guide rect to the final resize.
        if (applyToEnd) {
            // Set the resize bounds to 0.
            resizeBounds.set(0, 0, 0, 0);
        }

        return false;
    }

    /**
     * Snaps a side handle so that width and height become equal.
     *
     * @return true if a guide was applied.
     */
    private boolean apply45DegreeGuideSides(@NonNull AnnotationView.ResizeHandle handle, @NonNull ResizeState resizeState, @NonNull RectF pageBounds) {
        // Ensure that a side handle is being dragged before allowing a snap in the active dragging operation.
        int handleAxis = getHandleAxis(handle);
        // Only side handles qualify: axis 2 (left/right) and axis 3 (top/bottom).
        if (handleAxis != 3 && handleAxis != 2) {
            return false;
        }

        // The active resize handle is a side handle. So compute if it should snap.
        RectF resizeBounds = resizeState.getResizeBounds();
        float sizeDifference = Math.abs(resizeState.getWidth() - resizeState.getHeight());
        // Example: a width of 100 and a height of 95 differ by 5. With an allowance of 10 at zoom
        // 2, the threshold is 5, so 5 does not snap; at zoom 1 it does.
        if (sizeDifference < guideSnapAllowance / view.getZoomScale()) {
            // The side being dragged moves by the size difference so that width and height match.
            // A snap is reported only when no page correction was needed. After a correction,
            // control falls through and false is returned, even though the bounds were changed.
            if (resizeState.getWidth() < resizeState.getHeight()) {
                switch (handle) {
                    case TOP_LEFT:
                    case CENTER_LEFT:
                    case BOTTOM_LEFT: {
                        resizeBounds.left -= sizeDifference;
                        if (!correctForPageBounds(handle, resizeState, pageBounds)) {
                            return true;
                        }
                    }
                    break;
                    case TOP_RIGHT:
                    case CENTER_RIGHT:
                    case BOTTOM_RIGHT: {
                        resizeBounds.right += sizeDifference;
                        if (!correctForPageBounds(handle, resizeState, pageBounds)) {
                            return true;
                        }
                    }
                    break;
                    default:
                        return false;
                }
            } else {
                switch (handle) {
                    case TOP_LEFT:
                    case TOP_CENTER:
                    case TOP_RIGHT: {
                        resizeBounds.top += sizeDifference;
                        if (!correctForPageBounds(handle, resizeState, pageBounds)) {
                            return true;
                        }
                    }
                    break;
                    case BOTTOM_LEFT:
                    case BOTTOM_CENTER:
                    case BOTTOM_RIGHT: {
                        resizeBounds.bottom -= sizeDifference;
                        if (!correctForPageBounds(handle, resizeState, pageBounds)) {
                            return true;
                        }
                    }
                    break;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Snaps a corner handle onto the diagonal of the final resize bounds.
     *
     * @return true if a guide was forced.
     */
    private boolean forcePointToGuideSide(@NonNull AnnotationView.ResizeHandle handle, @NonNull ResizeState resizeState,
                                          @NonNull RectF finalResizeBounds, @NonNull RectF pageBounds, boolean applyToEnd) {
        int handleAxis = getHandleAxis(handle);
        if (handleAxis != 4 && handleAxis != 5) {
            // Only corner handles snap to the diagonal.
            return false;
        }

        RectF resizeBounds = resizeState.getResizeBounds();
        float finalWidth = Math.abs(finalResizeBounds.width());
        float finalHeight = Math.abs(finalResizeBounds.height());
        float aspectRatio = 0.0f;
        // The ratio is always at least 1. For example, final bounds of 300 by 100 give 3.
        if (finalWidth > finalHeight) {
            aspectRatio = finalWidth / finalHeight;
        } else {
            aspectRatio = finalHeight / finalWidth;
        }

        // If the aspect ratio is too large, don't allow the snap guides to show.
        if (!applyToEnd && (aspectRatio >= MIN_ASPECT_RATIO_GUIDE_SNAP)) {
            return false;
        }

        // The snap line runs through the dragged corner (x0, y0) and the opposite corner (x1, y1)
        // of the final resize bounds. (x, y) is the current position of the dragged corner.
        float x0;
        float y0;
        float x;
        float y;
        float x1;
        float y1;
        switch (handle) {
            case TOP_LEFT: {
                x0 = finalResizeBounds.left;
                y0 = finalResizeBounds.top;
                x = resizeState.getLeft();
                y = resizeState.getTop();
                x1 = finalResizeBounds.right;
                y1 = finalResizeBounds.bottom;
            }
            break;
            case TOP_RIGHT: {
                x0 = finalResizeBounds.right;
                y0 = finalResizeBounds.top;
                x = resizeState.getRight();
                y = resizeState.getTop();
                x1 = finalResizeBounds.left;
                y1 = finalResizeBounds.bottom;
            }
            break;
            case BOTTOM_LEFT: {
                x0 = finalResizeBounds.left;
                y0 = finalResizeBounds.bottom;
                x = resizeState.getLeft();
                y = resizeState.getBottom();
                x1 = finalResizeBounds.right;
                y1 = finalResizeBounds.top;
            }
            break;
            case BOTTOM_RIGHT: {
                x0 = finalResizeBounds.right;
                y0 = finalResizeBounds.bottom;
                x = resizeState.getRight();
                y = resizeState.getBottom();
                x1 = finalResizeBounds.left;
                y1 = finalResizeBounds.top;
            }
            break;
            default:
                return false;
        }

        // This is the line through the dragged corner and the opposite corner of the final bounds,
        // in the form y = slope * x + intercept.
        float slope = (y1 - y0) / (x1 - x0);
        float intercept = y1 - slope * x1;
        float deltaY = y1 - y;
        float deltaX = x1 - x;
        // This is twice the area of the triangle formed by (x, y) and the two diagonal ends.
        // Dividing it by the diagonal length gives the perpendicular distance. Example: diagonal
        // (0,0)-(10,10) and point (10,0) give 100 / 14.14, about 7.07.
        double pointToLine = Math.abs(x1 * y + (x0 * deltaY - y0 * deltaX) - y1 * x);
        double diagonalLength = Math.sqrt(Math.pow(x1 - x0, 2.0d) + Math.pow(y1 - y0, 2.0d));

        // Check the distance from the point to the line.
        float distance = (float) (pointToLine / diagonalLength);
        // On the final pass any finite distance passes, so the corner is always pulled onto the
        // diagonal.
        float allowedDistance = applyToEnd ? Float.MAX_VALUE : guideSnapAllowance;
        if (distance < allowedDistance / view.getZoomScale()) {
            // The distance is low and the guide should be computed.
            switch (handle) {
                case TOP_LEFT:
                case TOP_RIGHT: {
                    // Only the vertical edge moves. The dragged x is kept, and y is set to the
                    // diagonal's value at that x.
                    float newTop = slope * x + intercept;
                    float heightAdded = newTop - y;
                    resizeBounds.top += heightAdded;
                    // Any page correction is applied, but its result does not change the return
                    // value: a corner snap is always reported.
                    correctForPageBounds(handle, resizeState, pageBounds);
                    return true;
                }
                case BOTTOM_LEFT:
                case BOTTOM_RIGHT: {
                    float newBottom = slope * x + intercept;
                    float heightAdded = newBottom - y;
                    resizeBounds.bottom += heightAdded;
                    correctForPageBounds(handle, resizeState, pageBounds);
                    return true;
                }
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Keeps the resized bounds inside the page. Corner handles are moved along the diagonal onto the
     * page edge, side handles clamp every side that lies outside the page.
     *
     * @return True if there was any correction done, false otherwise.
     */
    private boolean correctForPageBounds(@NonNull AnnotationView.ResizeHandle handle, @NonNull ResizeState resizeState, @NonNull RectF pageBounds) {
        boolean applyGuideToOffFrameHandle = false;

        // The corrected values are written into the resize bounds as offsets from the initial
        // bounds, not as absolute page coordinates.
        RectF initialResizeBounds = resizeState.getInitialBounds();
        RectF finalResizeBounds = resizeState.getResizeBounds();
        switch (handle) {
            case TOP_LEFT: {
                // Top corners are checked only against the page's top edge. The corner is moved to
                // where the bounds' diagonal crosses that edge, which keeps the snapped
                // proportions.
                if (resizeState.getTop() > pageBounds.top) {
                    PointF pageBoundsLinePoint = GeometryUtils.intersectLines(resizeState.getLeft(), resizeState.getTop(),
                            resizeState.getRight(), resizeState.getBottom(),
                            pageBounds.left, pageBounds.top,
                            pageBounds.right, pageBounds.top);
                    // Store the corrected corner relative to the initial bounds.
                    finalResizeBounds.top = pageBoundsLinePoint.y - initialResizeBounds.top;
                    finalResizeBounds.left = pageBoundsLinePoint.x - initialResizeBounds.left;
                    applyGuideToOffFrameHandle = true;
                }
            }
            break;
            case TOP_RIGHT: {
                if (resizeState.getTop() > pageBounds.top) {
                    PointF pageBoundsLinePoint = GeometryUtils.intersectLines(resizeState.getRight(), resizeState.getTop(),
                            resizeState.getLeft(), resizeState.getBottom(),
                            pageBounds.left, pageBounds.top,
                            pageBounds.right, pageBounds.top);
                    // Store the corrected corner relative to the initial bounds.
                    finalResizeBounds.top = pageBoundsLinePoint.y - initialResizeBounds.top;
                    finalResizeBounds.right = pageBoundsLinePoint.x - initialResizeBounds.right;
                    applyGuideToOffFrameHandle = true;
                }
            }
            break;
            case BOTTOM_LEFT: {
                // Bottom corners are checked only against the page's bottom edge, using the same
                // diagonal intersection.
                if (resizeState.getBottom() < pageBounds.bottom) {
                    PointF pageBoundsLinePoint = GeometryUtils.intersectLines(resizeState.getRight(), resizeState.getTop(),
                            resizeState.getLeft(), resizeState.getBottom(),
                            pageBounds.left, pageBounds.bottom,
                            pageBounds.right, pageBounds.bottom);
                    // Store the corrected corner relative to the initial bounds.
                    finalResizeBounds.bottom = pageBoundsLinePoint.y - initialResizeBounds.bottom;
                    finalResizeBounds.left = pageBoundsLinePoint.x - initialResizeBounds.left;
                    applyGuideToOffFrameHandle = true;
                }
            }
            break;
            case BOTTOM_RIGHT: {
                if (resizeState.getBottom() < pageBounds.bottom) {
                    PointF pageBoundsLinePoint = GeometryUtils.intersectLines(resizeState.getLeft(), resizeState.getTop(),
                            resizeState.getRight(), resizeState.getBottom(),
                            pageBounds.left, pageBounds.bottom,
                            pageBounds.right, pageBounds.bottom);
                    // Store the corrected corner relative to the initial bounds.
                    finalResizeBounds.bottom = pageBoundsLinePoint.y - initialResizeBounds.bottom;
                    finalResizeBounds.right = pageBoundsLinePoint.x - initialResizeBounds.right;
                    applyGuideToOffFrameHandle = true;
                }
            }
            break;
            case TOP_CENTER:
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case BOTTOM_CENTER: {
                // Clamp every side that lies outside the page.
                if (resizeState.getTop() > pageBounds.top) {
                    finalResizeBounds.top = pageBounds.top - initialResizeBounds.top;
                    applyGuideToOffFrameHandle = true;
                }
                if (resizeState.getBottom() < pageBounds.bottom) {
                    finalResizeBounds.bottom = pageBounds.bottom - initialResizeBounds.bottom;
                    applyGuideToOffFrameHandle = true;
                }
                if (resizeState.getLeft() < pageBounds.left) {
                    finalResizeBounds.left = pageBounds.left - initialResizeBounds.left;
                    applyGuideToOffFrameHandle = true;
                }
                if (resizeState.getRight() > pageBounds.right) {
                    finalResizeBounds.right = pageBounds.right - initialResizeBounds.right;
                    applyGuideToOffFrameHandle = true;
                }
            }
            break;
            default:
                break;
        }

        return applyGuideToOffFrameHandle;
    }

    /**
     * Maps the given resize handle to the axis along which it moves: 2 for the left and right handles,
     * 3 for the top and bottom handles, 4 and 5 for the two diagonals, 1 otherwise.
     */
    private int getHandleAxis(@Nullable AnnotationView.ResizeHandle handle) {
        // A null handle and any unlisted handle map to 1, which every caller treats as "no guide".
        if (handle == null) {
            return 1;
        }

        switch (handle) {
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return 4;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return 3;
            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return 5;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                return 2;
            default:
                return 1;
        }
    }
}
