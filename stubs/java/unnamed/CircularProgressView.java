package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for the ad library's circular progress view: draws the progress as an arc of a circle,
 * or a full ring while indeterminate.
 */
public class CircularProgressView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean indeterminate;
	private float maxProgress = 100;
	private float progress;

	public CircularProgressView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setThickness(int thickness) {
		paint.setStrokeWidth(thickness);
		invalidate();
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = paint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		float sweep = indeterminate || maxProgress <= 0 ? 360 : 360 * Math.max(0, Math.min(progress, maxProgress)) / maxProgress;
		canvas.drawArc(bounds, -90, sweep, false, paint);
	}
}
