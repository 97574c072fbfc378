/*
 * Sorts fetched assessment items in a background step and hands the result to the
 * AttentionFragment, which also receives failures. Items are ordered by severity (CRITICAL, then
 * MEDIUM, then everything else), then by score from highest, then by the time of the first entry
 * from latest. The sort works on a copy, and if the comparator throws, the copy is returned
 * without a completed sort.
 */
package app.chat;

import com.calbenex.trackunitgo.services.GraphQlClient;

import app.api.AssessmentsQuery;
import app.api.model.Assessment;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SortingCallback extends GraphQlClient.OnDataFetchedCallback<List<AssessmentsQuery.Item>> {
    final AttentionFragment parent;

    SortingCallback(AttentionFragment parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onSuccess(List<AssessmentsQuery.Item> result) {
        parent.showAssessments(result);
    }

    @Override
    public void onError(Throwable error) {
        Timber.e(error);
        parent.onAssessmentsFailed();
    }

    @Override
    public List<AssessmentsQuery.Item> doOnBackground(List<AssessmentsQuery.Item> originalList) {
        // Copying leaves the received list untouched.
        ArrayList<AssessmentsQuery.Item> list = new ArrayList<>(originalList);
        try {
            Collections.sort(list, (o1, o2) -> {
                String group1 = getSeverityGroup(o1.data().assessment());
                String group2 = getSeverityGroup(o2.data().assessment());
                int compare = group1.compareTo(group2);
                if (compare == 0) {
                    int score1 = getScore(o1.data().assessment());
                    int score2 = getScore(o2.data().assessment());
                    // note that the value is reversed here, we want the highest score first.
                    compare = Integer.compare(score2, score1);
                    if (compare == 0) {
                        return compareFirstItems(o1.data().assessment(), o2.data().assessment());
                    }
                }
                return compare;
            });
        } catch (Exception exception) {
        }
        // Also reached after a comparator exception, such as a null severity, which the empty
        // catch swallows.
        return list;
    }

    int getScore(Assessment assessment) {
        // A missing score counts as 0, so it sorts after any positive score in its group.
        return assessment.score() != null ? assessment.score().intValue() : 0;
    }

    String getSeverityGroup(Assessment assessment) {
        // Maps severity to a letter so plain string order gives the ranking: CRITICAL becomes A,
        // MEDIUM becomes B and any other raw value becomes C, so e.g. A sorts before C.
        return assessment.severity().getRawValue().equals("CRITICAL") ? "A" :
                assessment.severity().getRawValue().equals("MEDIUM") ? "B" : "C";
    }

    Assessment.Entry getFirstItem(Assessment assessment) {
        // Needs details as well as a non-empty entries list; otherwise the assessment has no first
        // item.
        if (assessment.details() != null && assessment.entries() != null &&
                assessment.entries().size() > 0) {
            return assessment.entries().get(0);
        }
        return null;
    }

    int compareFirstItems(Assessment lh, Assessment rh) {
        Assessment.Entry lhItem = getFirstItem(lh);
        Assessment.Entry rhItem = getFirstItem(rh);
        if (lhItem != null && rhItem != null) {
            // Arguments are swapped, so the later time sorts first. An assessment without a first
            // entry sorts after one with it, and two without are equal.
            return rhItem.time().compareTo(lhItem.time());
        }
        return lhItem != null ? -1 : (rhItem != null ? 1 : 0);
    }
}
