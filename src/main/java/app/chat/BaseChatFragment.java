package app.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the machine and fleet tabs. The context is kept from onAttach; the hooks do nothing
 * unless a tab overrides them.
 */
public class BaseChatFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onRefresh() {
    }

    void onIndexSelected(int selectedIndex) {
    }

    void onPatternResult(int patternResultCode) {
    }
}
