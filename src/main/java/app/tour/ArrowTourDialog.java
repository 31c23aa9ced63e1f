/*
 * Shows a frameless, full-screen guided tour that points at views with a white triangle and line
 * and places text beside them. The caller fills steps before the dialog is shown, and index
 * selects the current step. For that step, showStep positions the text, draws the arrow and sets
 * up the buttons. Next and back listeners change index and call showStep again, and on the last
 * step the button dismisses the dialog. After a configuration change the step is redrawn half a
 * second later on the UI thread.
 */
package app.tour;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.avinotec.app.videochat.R;

import java.util.ArrayList;
import java.util.Timer;

import videochat.VideoChatApplication;
import videochat.assistant.DrawView;

/**
 * Class defining a DialogFragment consisting of a white triangle and a white
 * line.
 */
public class ArrowTourDialog extends DialogFragment {

	/** The individual tour steps in this tour dialog. */
	public ArrayList<TourStep> steps = null;

	/** The current step index. */
	public int index = 0;

	/** The label showing the text of the current step. */
	public TextView label = null;

    /**
     * Needs label created and steps filled, and v must contain drawView, nextButton and
     * backButton; anchor positions are read at call time, so each call follows the anchor's
     * current layout.
     */
    public final void showStep(View v) {
        Point textPosition = new Point(0, 0);
        Point screen = new Point();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(screen);

        // Text is limited to two thirds of the screen width; for example, a 1080 px wide screen
        // gives 720 px.
        int txtMaxWidth = 2 * screen.x / 3;
        label.setText(steps.get(index).text);
        label.setWidth(txtMaxWidth);

        // A separate TextView with the same text and pixel size is measured at no more than the
        // maximum width with unbounded height; its height is used to place the text above
        // lower-half anchors.
        TextView dummy= new TextView(VideoChatApplication.appContext);
        dummy.setText(steps.get(index).text);
        dummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)label.getTextSize());

        dummy.measure(View.MeasureSpec.makeMeasureSpec(txtMaxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int txtHeight = dummy.getMeasuredHeight();

        View anchor = steps.get(index).anchor;
        Point offset = new Point(steps.get(index).offset);
        // Offsets are percentages of the screen and are multiplied before dividing to keep integer
        // precision; for example, offset.y of 10 on a 1920 px tall screen gives 192 px.
        offset.x *= screen.x;
        offset.x /= 100;
        offset.y *= screen.y;
        offset.y /= 100;

        //Create triangle.
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        // Fills location with the window coordinates of the anchor's top-left corner.
        anchor.getLocationInWindow(location);

        // The text box is centred horizontally on the anchor and then shifted by the scaled x
        // offset.
        Point arrowPos = new Point(location[0], location[1]);

        // Generate text position
        textPosition.x = arrowPos.x + anchor.getWidth() / 2 - txtMaxWidth / 2 + offset.x;

        Path path;
        int edge;
        int arrowY;
        // Anchors in the upper half get an upward triangle at their vertical centre with the text
        // below. Lower-half anchors get a downward triangle at their top edge with the text ending
        // offset.y above it. For example, a top of 1500 with an offset of 192 and a text height of
        // 100 places the text at y 1208, and the line ends at 1308.
        if (arrowPos.y < screen.y / 2) {
            textPosition.y = arrowPos.y + anchor.getHeight() / 2 + offset.y;
            path = new Path();

            path.moveTo(0f, 0f);
            // The triangle is 30 px wide and 30 px tall, with its tip at the origin so that the
            // offset below moves the tip onto the anchor.
            path.lineTo(-15f, 30f);
            path.lineTo(15f, 30f);
            path.lineTo(0f,0f);
            path.close();
            arrowY = arrowPos.y + anchor.getHeight() / 2;
            edge = textPosition.y;
        } else {
            path = new Path();

            path.moveTo(0f, 0f);
            path.lineTo(-15f, -30f);
            path.lineTo(15f, -30f);
            path.lineTo(0f,0f);
            path.close();
            arrowY = arrowPos.y;
            textPosition.y = arrowPos.y - offset.y - txtHeight;
            edge = arrowPos.y - offset.y;
        }

        int arrowX = arrowPos.x + anchor.getWidth() / 2;
        path.offset(arrowX, arrowY);

        // The vertical line runs from the arrow tip to the text edge as x1, y1, x2, y2.
        int[] line = new int[4];
        line[0] = arrowX;
        line[1] = arrowY;
        line[2] = line[0];
        line[3] = edge;

        label.setX(textPosition.x);
        label.setY(textPosition.y);

        DrawView drawView = (DrawView) v.findViewById(R.id.drawView);
        Paint paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        drawView.setPaint(paint);
        drawView.setTriangle(path);
        drawView.setLine(line);
        drawView.invalidate();

        ImageButton nextButton = (ImageButton) v.findViewById(R.id.nextButton);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);

        // Before the last step the button advances; on the last step it shows a check icon and
        // dismisses, so index never passes the last step.
        if (index < steps.size() - 1) {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_white_48px));
            nextButton.setOnClickListener(new NextStepClickListener(this, v));
        } else {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_48px));
            nextButton.setOnClickListener(new DismissClickListener(this));
        }
        // INVISIBLE rather than GONE keeps the back button's space, so the layout does not shift
        // on the first step.
        if (index > 0) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new PreviousStepClickListener(this, v));
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Static entry point used by ArrowRefreshRunnable to redraw the step.
	 */
	public static void refreshStep(ArrowTourDialog tourDialog, View v) {
		tourDialog.showStep(v);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View v = this.getView();

		// The redraw waits 500 ms and then runs on the UI thread through ArrowRepositionTask and
		// ArrowRefreshRunnable.
		final Timer t = new Timer();
		t.schedule(
				new ArrowRepositionTask(this, v),
				500
		);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With this option style the dialog has no frame.
		this.index = 0;
		this.setStyle(
				DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Holo_Light
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The content of the dialog
		View v = inflater.inflate(R.layout.assistant_dialog_arrows, container, false);

		// Some tricks to make the dialog background transparent and without outlines
		getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.transparent_background))
        );

		// The label is built in code and must exist before showStep on the next lines positions
		// it; it is added to the layout only after it has been positioned.
		this.label = new TextView(this.getActivity().getApplicationContext());
		this.label.setGravity(Gravity.CENTER);
		this.label.setTextColor(Color.WHITE);
		this.label.setTextSize(20f);
		this.showStep(v);
		// The layout's root must be a ConstraintLayout for the label to be added to it.
		final ConstraintLayout drawLayout = (ConstraintLayout) v;
		drawLayout.addView(this.label);

		return drawLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on resume so the arrow matches where the anchors are now.
		this.showStep(this.getView());
	}

}
