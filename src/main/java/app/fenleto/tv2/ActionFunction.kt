/*
 * A single two-argument function object that branches on the integer kind and casts its two stored
 * values to whatever that branch needs. Kind 0 fills a CoroutineContext array through a shared
 * counter. Kind 1 saves watch progress for a series episode on the view model's scope. Any other
 * kind renders the onboarding composable through bridge.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import java.time.LocalDate
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.lifecycle.viewModelScope

// Runs one of three actions, chosen by [kind].
class ActionFunction(public val kind: Int,
   public val first: Any?,
   public val second: Any?) : Function2<Any?, Any?, Any?> {
   /**
    * This constructor fixes kind to 2, so invoke takes the onboarding branch with this callback
    * and list; the Int argument is not used.
    */
   constructor(first: () -> Unit, second: List<*>, ignored: Int) : this(2, first, second)
   public override fun invoke(p1: Any?,
      p2: Any?): Any? {
      if (this.kind == 0) {
         // Kind 0 stores the element in the next slot of the stored array and advances the counter.
         (this.first as Array<CoroutineContext>)[(this.second as Ref.IntRef).element++] = p2 as CoroutineContext.Element; return Unit;
      } else {
         if (this.kind == 1) {
            val viewModel : PlaybackViewModel = this.first as PlaybackViewModel;
            val series : SeriesInfo = this.second as SeriesInfo;
            val episodeIndex : Int = p1 as Int;
            val positionMs : Long = p2 as Long;
            val seriesId : String = series.id;
            // Positions under 2000 ms, such as 1500, launch nothing. At 2000 or more, the job also
            // gets today's and yesterday's dates as LocalDate.toString text.
            if (positionMs >= 2000L) {
               val date : LocalDate = LocalDate.now();
               val today : String = date.toString();
               val yesterday : String = date.minusDays(1L).toString();
               viewModel.viewModelScope.launch(block = WatchProgressJob(viewModel, seriesId, episodeIndex, positionMs, today, yesterday, null) as suspend CoroutineScope.() -> Unit);
            };
            return Unit;
         } else {
            bridge(p1 as Composer, updateChangedFlags(1)) { showOnboarding(this.first as () -> Unit, this.second as List<String>) };
            return Unit;
         };
      };
   }
}
