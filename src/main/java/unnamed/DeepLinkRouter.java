/*
 * Turns a deep-link string into an activity launch. route only accepts the kuso scheme with host
 * jump. It picks the target by the last path segment (video_detail, user or comment) and passes
 * the matching query parameters to openTarget. openTarget builds an Intent for a profile screen or
 * a single-video feed screen. Any other URL is ignored without error.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel;
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity;
import com.talvetra.molive.kuso.gui.profile.ui.OtherProfileActivity;
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType;

import java.util.List;

public class DeepLinkRouter {
    public static void route(Context context, String url) {
        Uri uri = Uri.parse(url);

        String scheme = uri.getScheme();
        String host = uri.getHost();
        List<String> pathSegments = uri.getPathSegments();

        if ("kuso".equals(scheme)) {
            if ("jump".equals(host)) {
                if (pathSegments.size() > 0 && "video_detail".equals(pathSegments.get(pathSegments.size() - 1))) {
                    openTarget(context, POST, uri.getQueryParameter("opusId"));
                } else if (pathSegments.size() > 0 && "user".equals(pathSegments.get(pathSegments.size() - 1))) {
                    openTarget(context, USER, uri.getQueryParameter("uid"));
                } else if (pathSegments.size() > 0 && "comment".equals(pathSegments.get(pathSegments.size() - 1))) {
                    openTarget(context, COMMENT, uri.getQueryParameter("opusId"), uri.getQueryParameter("cmntId"));
                }

            }
        }

    }

    /**
     * Target codes for openTarget; any other value falls to the default case and does nothing.
     */
    private static final int USER = 1;
    private static final int POST = 2;
    private static final int COMMENT = 3;

    /**
     * value holds the ids in order: value[0] is the user or opus id, and COMMENT also reads
     * value[1] as the comment id.
     */
    public static void openTarget(Context context, int type, String...value){
        switch (type) {
            case USER:
                Intent othersInfoIntent = new Intent(context, OtherProfileActivity.class);
                othersInfoIntent.putExtra("PROFILE_USER_ID", value[0]);
                // NEW_TASK lets the activity start from a non-activity Context; only the USER
                // branch sets it.
                othersInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                othersInfoIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.startActivity(othersInfoIntent);
                break;
            case POST:
                Intent feedIntent = new Intent(context, FeedActivity.class);
                Bundle bundle = new Bundle();
                FeedExtrasModel FeedExtrasModel = new FeedExtrasModel();
                FeedExtrasModel.setFromType(FeedType.ONE_VIDEO);
                FeedExtrasModel.setOpusId(value[0]);
                // The feed model travels as a Serializable under FEED_MODEL_KEY; POST and COMMENT
                // differ only in the comment flag and the stick comment id set below.
                bundle.putSerializable("FEED_MODEL_KEY", FeedExtrasModel);
                feedIntent.putExtras(bundle);
                context.startActivity(feedIntent);
                break;
            case COMMENT:
                Intent commentIntent = new Intent(context, FeedActivity.class);
                Bundle commentBundle = new Bundle();
                FeedExtrasModel commentFeedExtrasModel = new FeedExtrasModel();
                commentFeedExtrasModel.setFromType(FeedType.ONE_VIDEO);
                commentFeedExtrasModel.setOpusId(value[0]);
                commentFeedExtrasModel.setWhetherShowCommon(true);
                commentFeedExtrasModel.setStickCommentId(value[1]);
                commentBundle.putSerializable("FEED_MODEL_KEY", commentFeedExtrasModel);
                commentIntent.putExtras(commentBundle);
                context.startActivity(commentIntent);
                break;
            default:
                break;
        }
    }
}
