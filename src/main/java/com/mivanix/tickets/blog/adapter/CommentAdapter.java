/*
 * Binds comment items to RecyclerView rows: the item's title is used as the author and avatar
 * letter, its icon as the date, its type as the body and its level as the id of the comment it
 * answers. For a reply, the list is scanned for the item with that id, and a quoted snippet is
 * written both to the answering item's metadata and to the row. The reply button opens a dialog
 * that validates name, email and message. When online, the dialog sends the reply through
 * SimpleUrlFetcher with a URL from ApiRequests.addCommentUrl and reports the result with toasts.
 * Context, typeface and RTL helper are static so the static holder can read them, so each new
 * adapter overwrites them for all instances.
 */
package com.mivanix.tickets.blog.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.tickets.Custom.LetterTile;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.ThemeColors;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.data.MenuItem2;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.NetworkUtil;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * Static so CommentHolder, a static nested class, can style its views; every constructor call
     * replaces it.
     */
    private static Typeface typeface;
    private static Context context;
    private static RtlHelper rtlHelper;
    /**
     * Colour source for the letter-tile avatars; every row uses the same style.
     */
    private ThemeColors avatarStyle = ThemeColors.DEFAULT;
    private List<MenuItem2> comments;
    private View snackbarView;
    /**
     * replyId, replyText and replies are scratch values rewritten during each bind, not per-row
     * state.
     */
    private int replyId;
    private String replyText;
    private List<MenuItem2> replies;

    /**
     * Connectivity captured once in the constructor; the reply button checks this snapshot, while
     * the send button checks connectivity again.
     */
    private boolean online;

    /**
     * Also stores the context, typeface and RTL helper in the static fields used by CommentHolder.
     * That is why an adapter must exist before any holder is built.
     */
    public CommentAdapter(Context context, List<MenuItem2> comments, View snackbarView) {

        this.snackbarView = snackbarView;
        this.comments = comments;
        CommentAdapter.context = context;
        typeface = PrefManager.getTypeface(context);
        //Chech network connection
        this.online = NetworkUtil.isOnline(context);
        rtlHelper = new RtlHelper(context);
    }

    /**
     * Shows a long Snackbar on snackbarView with the offline text, restyling the Snackbar's own
     * text view with the app typeface.
     */
    private void showOfflineMessage() {
        Snackbar offlineSnackbar = Snackbar.make(snackbarView,
                context.getResources().getString(R.string.offline_mode),
                Snackbar.LENGTH_LONG);

        View mView = offlineSnackbar
                .getView();
        TextView tv = (TextView) mView
                .findViewById(R.id.snackbar_text);
        tv.setTypeface(typeface);

        offlineSnackbar.show();
    }

    /**
     * Builds the letter avatar, fills the author, date and body, and for replies resolves the
     * quoted parent before wiring the reply button.
     */
    @Override
    public void onBindViewHolder(final CommentHolder holder, final int position) {

        // Takes the first character of the title as the avatar letter, so the title must be
        // non-empty or charAt(0) throws.
        String character = String.valueOf(comments.get(position).getTitle().charAt(0));
        LetterTile.LetterTileBuilder tileBuilder = LetterTile.builder()
                .beginConfig();
        tileBuilder.useFont(typeface);
        // The tile is drawn 100 by 100 in the app typeface and coloured from avatarStyle.
        tileBuilder.width(100);
        tileBuilder.height(100);

        LetterTile letterTile = tileBuilder.endConfig().build(character, avatarStyle.getColor());
        holder.avatarView.setImageDrawable(letterTile);
        holder.authorView.setText(comments.get(position).getTitle());
        holder.dateView.setText(comments.get(position).getIcon());

        holder.contentView.setText(comments.get(position).getType());

        // Level 0 marks a top-level comment, which hides the quote area.
        if (comments.get(position).getLevel() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.contentView.setText(comments.get(position).getType());
            replyId = 0;
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            // For replies, level holds the id of the comment being answered.
            replyId = comments.get(position).getLevel();
            replies = new ArrayList<>();

            // Linear scan over every comment on each bind, collecting items whose id matches the
            // parent id.
            for (MenuItem2 comment : comments) {
                if (comment.getId() == replyId) replies.add(comment);
            }

            // Only the first match is quoted. For example, level 42 with a match titled "Ann"
            // whose text is "a b c d e f g" gives the ansTo string, then " : Ann", a newline and
            // "a b c d e f ...".
            if (replies.size() > 0) {
                replyText = shortenText(replies.get(0).getType());
                comments.get(position).metadata = context.getResources().getString(R.string.ansTo)
                        + " : " + replies.get(0).getTitle()
                        + "\n" + replyText;
                holder.replyContentView.setText(comments.get(position).metadata);
            } else {
                // No comment with that id is in the list, so the quote shows the removed-text
                // string instead.
                comments.get(position).metadata = context.getResources().getString(R.string.textRemoved)
                        + "\n";
                holder.replyContentView.setText(comments.get(position).metadata);
            }
        }

        // The listener captures the bind-time position and uses the item's order and the online
        // snapshot when tapped.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (online) showReplyDialog(comments.get(position).getOrder(), position);
                else showOfflineMessage();
            }
        });
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.list_comment, parent, false);
        return new CommentHolder(v);
    }

    /**
     * Returns true only when the text has at least 4 characters and contains '@'. For example,
     * "a@b" gives false on length alone, and "ab@c" gives true.
     */
    private boolean containsAt(String text) {
        int len = text.length();
        if (len < 4)
            return false;
        String str;
        for (int i = 0; i < len; i++) {
            str = String.valueOf(text.charAt(i));
            if (str.equals("@"))
                return true;
        }
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    // Keeps the first six words and marks the cut with "..."
    public String shortenText(String text) {

        // Splits on single spaces, so consecutive spaces yield empty words. Every kept word gets a
        // trailing space.
        String[] myWordList = text.split(" ");

        String str = "";

        for (int i = 0; i < myWordList.length; i++) {
            str += myWordList[i] + " ";
            // Index 5 is the sixth word, so a text of exactly six words also ends with "...", and
            // a three-word text "x y z" returns "x y z ".
            if (i == 5) {
                str += "...";
                break;
            }
        }
        return str;
    }

    /**
     * Opens a non-cancellable reply form for the comment at position; order is forwarded unchanged
     * into the request URL.
     */
    public void showReplyDialog(final int order, final int position) {

        // The id of the comment being answered is read when the dialog opens and sent with the
        // reply.
        final int id = comments.get(position).getId();

        final Dialog newCommentDialog = new Dialog(context);
        newCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newCommentDialog.setContentView(R.layout.dlg_comment);
        // Back and outside taps do not close it; only Cancel or a send attempt while online
        // dismisses it. Failed validation or offline sends leave it open.
        newCommentDialog.setCancelable(false);
        Button buttonSend = (Button) newCommentDialog.findViewById(R.id.button_comment_send);
        Button buttonCancel = (Button) newCommentDialog.findViewById(R.id.button_comment_cancel);
        final EditText editTextName = (EditText) newCommentDialog.findViewById(R.id.editText_comment_dialog_name);
        TextInputLayout inputLayoutName = (TextInputLayout) newCommentDialog.findViewById(R.id.input_layout_name);
        final EditText editTextEmail = (EditText) newCommentDialog.findViewById(R.id.editText_comment_dialog_email);
        TextInputLayout inputLayoutEmail = (TextInputLayout) newCommentDialog.findViewById(R.id.input_layout_email);
        final EditText editTextMessage = (EditText) newCommentDialog.findViewById(R.id.editText_comment_dialog_commentContent);
        TextInputLayout inputLayoutMessage = (TextInputLayout) newCommentDialog.findViewById(R.id.input_layout_textLongMessage);
        TextView textView_replyTo = (TextView) newCommentDialog.findViewById(R.id.textView_dlg_title);
        textView_replyTo.setText(context.getResources().getString(R.string.ansTo)
                + " : "
                + comments.get(position).getTitle());

        textView_replyTo.setTypeface(typeface);
        newCommentDialog.setTitle(": " + textView_replyTo);
        inputLayoutName.setTypeface(typeface);
        inputLayoutEmail.setTypeface(typeface);
        inputLayoutMessage.setTypeface(typeface);
        buttonSend.setTypeface(typeface);
        buttonCancel.setTypeface(typeface);
        editTextName.setTypeface(typeface);
        editTextEmail.setTypeface(typeface);
        editTextMessage.setTypeface(typeface);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newCommentDialog.dismiss();
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editTextName.getText().toString();
                String email = editTextEmail.getText().toString();
                String text = editTextMessage.getText().toString();
                // Checks run in order: name of at least 3 characters, email passing containsAt,
                // then message of at least 3 characters. Only the first failure is toasted.
                if (name.length() < 3)
                    Toast.makeText(context, context.getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                else if (!containsAt(email))
                    Toast.makeText(context, context.getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                else if (text.length() < 3)
                    Toast.makeText(context, context.getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                else {
                    // Connectivity is checked again here because the constructor's snapshot may be
                    // stale by the time Send is pressed.
                    if (NetworkUtil.isOnline(context)) {
                        // Passes order, the entered name, email and text, the literal "url", and
                        // the answered comment's id, followed by 0 and two empty strings.
                        String addCommentUrl = ApiRequests.addCommentUrl(context,
                                order, name, email, "url", text, id, 0, "", "");
                        SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, addCommentUrl);
                        fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
                            @Override
                            public void onSuccess(String result, int statusCode) {
                                int res;
                                try {
                                    // Any parse exception counts as 0, so only a parsed result of
                                    // exactly 1 shows the success toast.
                                    res = JsonParser.parseResult(result);
                                } catch (Exception e) {
                                    res = 0;
                                }
                                if (res == 1) {
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.sendSuccessfully),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.sendError),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception exception, int statusCode) {
                                // Any request error is reported with the same offline Snackbar as
                                // a lost connection.
                                showOfflineMessage();
                            }
                        });
                        fetcher.start();
                        // Dismissed immediately after starting the fetch, so the outcome reaches
                        // the user only through the callback's toast or Snackbar.
                        newCommentDialog.dismiss();
                    } else {
                        showOfflineMessage();
                    }
                }
            }
        });


        newCommentDialog.show();
    }

    /**
     * Static nested holder that relies on the adapter's static rtlHelper and typeface, which the
     * constructor sets before onCreateViewHolder can run.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {

        TextView authorView;
        TextView dateView;
        TextView contentView;
        TextView replyContentView;
        FloatingActionButton replyButton;
        ImageView avatarView;
        RelativeLayout replyLayout;
        RelativeLayout bodyLayout;
        RelativeLayout headerLayout;

        CommentHolder(View itemView) {
            super(itemView);
            this.authorView = (TextView) itemView.findViewById(R.id.textView_comment_author);
            this.dateView = (TextView) itemView.findViewById(R.id.textView_comment_date);
            this.contentView = (TextView) itemView.findViewById(R.id.textView_CommentContent);
            this.replyContentView = (TextView) itemView
                    .findViewById(R.id.textView_ReplayCommentContent);
            this.replyButton = (FloatingActionButton) itemView
                    .findViewById(R.id.fab_replayIcon);
            this.avatarView = (ImageView) itemView.findViewById(R.id.show_letter_author);
            this.replyLayout = (RelativeLayout) itemView
                    .findViewById(R.id.replay_layout_comment);
            this.bodyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_body);
            this.headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            // Direction is fixed once per holder at creation. Both branches set it explicitly so
            // rows do not just inherit the parent's direction.
            if (rtlHelper.isRtl()) {
                headerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                bodyLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                replyContentView.setTextDirection(View.TEXT_DIRECTION_RTL);
                replyContentView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                contentView.setTextDirection(View.TEXT_DIRECTION_RTL);
                contentView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                dateView.setTextDirection(View.TEXT_DIRECTION_RTL);
                dateView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                authorView.setTextDirection(View.TEXT_DIRECTION_RTL);
                authorView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                headerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                bodyLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                replyContentView.setTextDirection(View.TEXT_DIRECTION_LTR);
                replyContentView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                contentView.setTextDirection(View.TEXT_DIRECTION_LTR);
                contentView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                dateView.setTextDirection(View.TEXT_DIRECTION_LTR);
                dateView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                authorView.setTextDirection(View.TEXT_DIRECTION_LTR);
                authorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            authorView.setTypeface(typeface);
            dateView.setTypeface(typeface);
            contentView.setTypeface(typeface);
            replyContentView.setTypeface(typeface);
            // The reply button is always shown; whether a tap opens the dialog is decided in the
            // click listener.
            replyButton.setVisibility(View.VISIBLE);
        }
    }

}
