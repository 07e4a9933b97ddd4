/*
 * An Executor that holds one submitted Runnable and runs it during the next draw pass of the
 * activity's decor view, acting as its own draw listener. execute stores the task, then either
 * forces a redraw when already listening or posts a PostFrameTask on the next animation frame.
 * onDraw runs and clears the task. When the fully-drawn reporter has already reported, or when no
 * task is pending after the ten-second deadline, onDraw posts this object so that run removes the
 * listener after the draw callback has returned.
 */
package app.fenleto.tv2

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.FullyDrawnReporter
import app.fenleto.tv.MainActivity
import java.util.concurrent.Executor

class DrawSyncExecutor(public val activity: MainActivity) : ViewTreeObserver.OnDrawListener, Runnable, Executor {
   // Stops waiting for a draw 10 seconds after creation.
   public val deadline: Long = SystemClock.uptimeMillis() + 10000
   public var listening: Boolean = false
   public var runnable: Runnable? = null
   public fun attach(view: View) {
      if (!this.listening) {
         this.listening = true;
         view.getViewTreeObserver().addOnDrawListener(this);
      };
   }
   public override fun onDraw() {
      val pending : Runnable? = this.runnable;
      if (pending == null) {
         if (SystemClock.uptimeMillis() > this.deadline) {
            this.listening = false;
            this.activity.getWindow().getDecorView().post(this);
         };
      } else {
         pending.run();
         this.runnable = null;
         val reporter : FullyDrawnReporter = this.activity.fullyDrawnReporter;
         val reported : Boolean = reporter.isFullyDrawnReported;
         if (reported) {
            this.listening = false;
            this.activity.getWindow().getDecorView().post(this);
         };
      };
   }
   public override fun execute(runnable: Runnable) {
      this.runnable = runnable;
      val decorView : View = this.activity.getWindow().getDecorView();
      if (!this.listening) {
         decorView.postOnAnimation(PostFrameTask(4, this));
      } else {
         // invalidate is only for the main thread; calls from other threads use postInvalidate
         // instead.
         if (Looper.myLooper() == Looper.getMainLooper()) {
            decorView.invalidate();
         } else {
            decorView.postInvalidate();
         };
      };
   }
   public override fun run() {
      this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
   }
}
