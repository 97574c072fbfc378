/*
 * Renders a precheck result message by parsing its JSON into a PrecheckMessage. It shows the
 * customer name, creation time and date, and template name, draws one equal-width tick per item in
 * a strip, counts total and failed items, and lists items in a RecyclerView. Each row in that list
 * expands on tap to show its input values. The onlyFailedItems flag shapes both the strip and the
 * list: in that mode not-applicable items appear as success ticks, and the list holds only failed
 * applicable items. Any exception inside the parse-and-bind block leaves the view inflated but
 * unfilled; a null message hides it.
 */
package com.calbenex.trackunitgo.views.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.services.chat.models.BaseMessage;
import com.calbenex.trackunitgo.services.chat.models.PrecheckMessage;
import com.calbenex.trackunitgo.widgets.SimpleDividerItemDecoration;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrecheckMessageView extends ChatMessageViewBase {
    public static View createPrecheckView(final Context context, final BaseMessage message, final PrecheckMessageClickListener listener)
    {
        // The short form has no separate body and always restricts the summary list to failed
        // items.
        return createPrecheckViewWithBody(context, message, null, true, listener);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public static View createPrecheckViewWithBody(final Context context,
                                                  final BaseMessage message,
                                                  final String actualMessage, boolean onlyFailedItems,
                                                  final PrecheckMessageClickListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.viewholder_chat_message_precheck, null, false);

        if (message != null) {
            //noinspection ConstantConditions
            final String messageText = TextUtils.isEmpty(actualMessage) ? message.getMessage().getMessageBody() : actualMessage;
            // The try covers both parsing and all view binding, so a failure partway leaves
            // whatever fields were already set and returns the view anyway.
            try {
                PrecheckMessage msg = (new Gson()).fromJson(
                    messageText,
                    PrecheckMessage.class
                );

                PrecheckMessage.Precheck precheck = msg.getPayload();
                // With no payload or no item list, nothing is filled and no click listener is
                // attached, but the view stays visible.
                if (precheck != null && precheck.getPrecheckItems() != null) {
                    final TextView tvMessage = v.findViewById(R.id.createdBy);
                    // String.valueOf turns a missing customer name into the literal text "null"
                    // rather than throwing.
                    tvMessage.setText(String.valueOf(precheck.getCustomerName()));

                    final TextView tvTime = v.findViewById(R.id.messageTime);
                    tvTime.setText(formatTime(msg.getCreated()));
                    final TextView tvDate = v.findViewById(R.id.messageDate);
                    tvDate.setText(formatDate(msg.getCreated()));

                    final TextView tvPrecheckName = v.findViewById(R.id.precheckName);
                    tvPrecheckName.setText(precheck.getTemplateName());

                    final LinearLayout lnSuccessTicks = v.findViewById(R.id.successLineContainer);
                    // The weight sum equals the item count and each tick gets weight 1, so every
                    // tick takes the same share. For example, 4 items give each tick a quarter of
                    // the strip.
                    lnSuccessTicks.setWeightSum(precheck.getPrecheckItems().size());

                    // One LayoutParams instance is reused for every tick, since they all need
                    // identical fill-and-weight settings.
                    final LinearLayout.LayoutParams successTickLayoutParams
                            = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                    int totalCount = 0;
                    int failedCount = 0;

                    final List<PrecheckMessage.PrecheckItem> onlyFailedPrecheckItems = new ArrayList<>();
                    final TextView tvFailedAmount = v.findViewById(R.id.failedAmount);
                    final TextView tvTotalAmount = v.findViewById(R.id.totalAmount);

                    for (PrecheckMessage.PrecheckItem item : precheck.getPrecheckItems()) {
                        View tickImage;
                        // The total counts every item, including not-applicable ones. For example,
                        // 5 items with 1 not-applicable and 1 negative show 1 failed out of 5
                        // total.
                        totalCount++;

                        // item type 2 is a not-applicable answer
                        if (item.getItemType() == 2) {
                            // The full view gives not-applicable items their own tick style. The
                            // failed-only view draws them as success so the strip only highlights
                            // failures.
                            if (!onlyFailedItems) {
                                tickImage = inflater.inflate(R.layout.precheck_success_step_tick_na, lnSuccessTicks, false);
                            }
                            else {
                                tickImage = inflater.inflate(R.layout.precheck_success_step_tick, lnSuccessTicks, false);
                            }
                        }
                        else {
                            if (!item.isItemPositive()) {
                                // Failures are counted in both modes, so the failed count does not
                                // depend on onlyFailedItems.
                                failedCount++;
                            }

                            // Not-applicable items never reach this branch, so they are never
                            // added to the failed-only list, whatever isItemPositive returns.
                            if (onlyFailedItems && !item.isItemPositive()) {
                                onlyFailedPrecheckItems.add(item);
                            }

                            tickImage = inflater.inflate(
                                    item.isItemPositive() ? R.layout.precheck_success_step_tick : R.layout.precheck_success_step_tick_fail,
                                    lnSuccessTicks, false
                            );
                        }

                        tickImage.setLayoutParams(successTickLayoutParams);
                        lnSuccessTicks.addView(tickImage);
                    }

                    tvFailedAmount.setText(String.valueOf(failedCount));
                    tvTotalAmount.setText(String.valueOf(totalCount));

                    final CalbenexAdapter<PrecheckMessage.PrecheckItem> adapter =
                            new CalbenexAdapter<>(
                                    onlyFailedItems ? onlyFailedPrecheckItems : precheck.getPrecheckItems(),
                                    R.layout.viewholder_chat_message_precheck_item,
                                    new CalbenexAdapter.OnItemBindViewHolderListener<PrecheckMessage.PrecheckItem>() {
                                        @Override
                                        public void onBindViewHolder(CalbenexAdapter.CalbenexViewHolder calbenexViewHolder,
                                                                     final PrecheckMessage.PrecheckItem item, int i, Object[] objects)
                                        {
                                            TextView tvQuestionHeaderText = calbenexViewHolder.itemView.findViewById(R.id.questionHeaderText);
                                            TextView tvQuestionText = calbenexViewHolder.itemView.findViewById(R.id.questionText);

                                            String header = item.getHeader();
                                            String text = item.getText();

                                            // With both header and text, each goes to its own
                                            // view. With only text, the text moves into the header
                                            // slot and the lower view hides. With neither, both
                                            // views hide.
                                            if (!TextUtils.isEmpty(header)) {
                                                tvQuestionHeaderText.setText(header);
                                                tvQuestionHeaderText.setVisibility(View.VISIBLE);

                                                if (!TextUtils.isEmpty(text)) {
                                                    tvQuestionText.setText(text);
                                                    tvQuestionText.setVisibility(View.VISIBLE);
                                                }
                                                else {
                                                    tvQuestionText.setVisibility(View.GONE);
                                                }
                                            }
                                            else {
                                                if (!TextUtils.isEmpty(text)) {
                                                    tvQuestionHeaderText.setText(text);
                                                    tvQuestionHeaderText.setVisibility(View.VISIBLE);
                                                }
                                                else {
                                                    tvQuestionHeaderText.setVisibility(View.GONE);
                                                }

                                                tvQuestionText.setVisibility(View.GONE);
                                            }

                                            boolean isPositive = item.isItemPositive();
                                            boolean isNA = item.getItemType() == 2;

                                            // The not-applicable check takes precedence over the
                                            // positive flag, so such items show only the NA image.
                                            if (isNA) {
                                                calbenexViewHolder.itemView.findViewById(R.id.resultPosImage).setVisibility(View.GONE);
                                                calbenexViewHolder.itemView.findViewById(R.id.resultNegImage).setVisibility(View.GONE);
                                                calbenexViewHolder.itemView.findViewById(R.id.resultNaImage).setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                calbenexViewHolder.itemView.findViewById(R.id.resultPosImage).setVisibility(
                                                        isPositive ? View.VISIBLE : View.GONE
                                                );
                                                calbenexViewHolder.itemView.findViewById(R.id.resultNegImage).setVisibility(
                                                        !isPositive ? View.VISIBLE : View.GONE
                                                );
                                                calbenexViewHolder.itemView.findViewById(R.id.resultNaImage).setVisibility(View.GONE);
                                            }

                                            TextView answerLabel = calbenexViewHolder.itemView.findViewById(R.id.answerLabel);
                                            answerLabel.setText("Answer" + ":");

                                            final TextView answerText = calbenexViewHolder.itemView.findViewById(R.id.answerText);
                                            final String preCheckItemText = item.getItemText();

                                            // The answer shows the item's own text when present.
                                            // Otherwise it shows "NA" for not-applicable items,
                                            // then "Positive" or "Negative" from the flag.
                                            answerText.setText(
                                                    !TextUtils.isEmpty(preCheckItemText) ? preCheckItemText : isNA ? "NA" : (item.isItemPositive() ? "Positive" : "Negative")
                                            );

                                            final View inputGlobalContainer = calbenexViewHolder.itemView.findViewById(R.id.inputGlobalContainer);
                                            // Each bind resets the row to collapsed, with the
                                            // arrow at 90 degrees. A tap toggles the input area
                                            // and animates the arrow between 90 and 270 degrees.
                                            inputGlobalContainer.setVisibility(View.GONE);

                                            final ImageView toggleButton = calbenexViewHolder.itemView.findViewById(R.id.toggleBtn);
                                            toggleButton.setRotation(90.0f);
                                            calbenexViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (inputGlobalContainer.getVisibility() == View.VISIBLE) {
                                                        inputGlobalContainer.setVisibility(View.GONE);
                                                        toggleButton.animate().rotation(90.0f).start();
                                                    }
                                                    else {
                                                        inputGlobalContainer.setVisibility(View.VISIBLE);
                                                        toggleButton.animate().rotation(270.0f).start();
                                                    }
                                                }
                                            });

                                            final View inputContainer = calbenexViewHolder.itemView.findViewById(R.id.inputContainer);
                                            final LinearLayout inputItemsContainer = calbenexViewHolder.itemView.findViewById(R.id.inputItemsContainer);

                                            // A rebound row may still hold input rows from its
                                            // previous item, so they are cleared before adding new
                                            // ones to avoid duplicates.
                                            if (inputItemsContainer.getChildCount() > 0) {
                                                inputItemsContainer.removeAllViews();
                                            }

                                            // The input block appears only when the item has at
                                            // least one input entry; a null or empty list hides
                                            // it.
                                            if (item.getPrecheckInputItems() != null && item.getPrecheckInputItems().size() > 0) {
                                                for (PrecheckMessage.PrecheckInputItem inputItem : item.getPrecheckInputItems()) {
                                                    String inputItemText = inputItem.getText();
                                                    String inputItemValue = inputItem.getValue();
                                                    // Inflating with a null parent drops the XML root's
                                                    // layout params, so inputItemsContainer applies its
                                                    // default params on addView.
                                                    View inputItemView = inflater.inflate(R.layout.viewholder_chat_message_precheck_inputitem, null);
                                                    TextView inputName = inputItemView.findViewById(R.id.inputText);
                                                    inputName.setText(inputItemText);
                                                    TextView inputValue = inputItemView.findViewById(R.id.inputResult);
                                                    inputValue.setText(inputItemValue);
                                                    inputItemsContainer.addView(inputItemView);
                                                }
                                                inputContainer.setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                inputContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    }
            );

                    RecyclerView recyclerView = v.findViewById(R.id.precheckSummeryRecyclerView);
                    recyclerView.setAdapter(adapter);
                    // Fixed size tells the RecyclerView that adapter changes will not alter its
                    // own dimensions, so it skips re-measuring on those changes.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));

                    // The outer click handler is attached only after a successful bind; a null
                    // listener makes taps no-ops.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick();
                            }
                        }
                    });
                }
            }
            catch (Exception ex) {
                //Also incase of parsing errors, return here as well
            }
        }
        else {
            // A null message hides the view instead of returning an empty bubble.
            v.setVisibility(View.GONE);
        }

        return v;
    }

    public interface PrecheckMessageClickListener {
        void onClick();
    }
}
