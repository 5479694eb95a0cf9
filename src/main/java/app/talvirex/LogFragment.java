package app.talvirex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anim.FadeOutListener;

import com.lanrivio.orxy.OrxyActivity;
import com.lanrivio.orxy.R;

import java.util.ArrayList;

@SuppressWarnings({"unused"})
public class LogFragment extends Fragment {
	LogAdapter adapter;
	RecyclerView logList;
	private View loadingView;
	private int shortAnimTime;
	private ScrollObserver observer;
	private ArrayList<View> buttons = new ArrayList<>();
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_log, container, false);

		// Uses the adapter owned by the activity's log buffer, so the log lines outlive this
		// fragment's view.
		adapter = ((OrxyActivity)getActivity()).logBuffer.adapter;
		
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		logList = (RecyclerView) v.findViewById(R.id.log);
		logList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		logList.setAdapter(adapter);
		
		loadingView = v.findViewById(R.id.log_loading);
		observer = new ScrollObserver(this);

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	
	}

	@Override
	public void onStart() {
        super.onStart();
        // Called once by hand so a list that already has entries becomes visible before any new
        // change arrives.
        observer.onChanged();
        adapter.registerAdapterDataObserver(observer);
	}

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on stop so the shared adapter does not keep notifying a fragment that is no
        // longer shown.
        adapter.unregisterAdapterDataObserver(observer);
    }

    static class ScrollObserver extends RecyclerView.AdapterDataObserver {
		final LogFragment owner;

		ScrollObserver(LogFragment owner) {
			this.owner = owner;
		}

		@Override
		public void onChanged() {
			if(owner.adapter.getItemCount() > 0) {
				// The crossfade runs only the first time, while the list is still hidden behind
				// the loading view.
				if(owner.logList.getVisibility() == View.GONE) {
					// Crossfade the views to hide the loading view and display the list
					crossfadeWithScroll(owner.logList, owner.loadingView, owner.shortAnimTime, new ScrollRunnable(this));
				}

				// Scroll to bottom each time new content is added (if we can scroll)
				owner.scrollToBottom();
			}
		}
	}

	private void scrollToBottom() {
		int count = adapter.getItemCount();
		if(count > 0) {
			logList.scrollToPosition(count - 1);
		}
	}

	// The scroll runs after the fade-out ends, so it happens once the list is fully laid out and
	// visible.
	private static void crossfadeWithScroll(final View enteringView, final View leavingView, int duration, Runnable onFadeOut) {
		// Set the content view to 0% opacity but visible, so that it is visible
		// (but fully transparent) during the animation.
		enteringView.setAlpha(0f);
		enteringView.setVisibility(View.VISIBLE);

		enteringView
				.animate()
				.alpha(1f)
				.setDuration(duration)
				.setListener(null);
		
		// Animate the loading view to 0% opacity; the listener receives the
		// leaving view and the scroll action.
		
		leavingView
				.animate()
				.alpha(0f)
				.setDuration(duration)
				.setListener(new FadeOutListener(leavingView, onFadeOut));
	}
}
