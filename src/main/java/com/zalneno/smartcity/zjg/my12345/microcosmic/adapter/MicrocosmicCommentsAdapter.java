/*
 * Fills rows of the microcosmic_detail_comments layout from a list of comments, reusing recycled
 * rows through a ViewHolder kept in the view's tag. Each row is filled according to the runtime
 * type of the Comment. A Dispatch shows a forwarding opinion with its time and receiver. A Reply
 * shows a reply opinion taken from one of two sets of fields, where the camel-case getters win
 * over the upper-case ones whenever the camel-case content is non-empty. The list passed to the
 * constructor is stored as given, not copied.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Comment;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Dispatch;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Reply;

import java.util.List;

/**
 * BaseAdapter，微观社会评论adapter
 */
public class MicrocosmicCommentsAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> comments;
    /**
     * @param context BaseAdapter上下文
     */
    public MicrocosmicCommentsAdapter(Context context,List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }
    
    
    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = comments.get(position);
        ViewHolder viewHolder;
        if(convertView==null) {
            // Inflating with a null parent means layout_ attributes on the XML root are not
            // applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.microcosmic_detail_comments, null);
            viewHolder = new ViewHolder();
            viewHolder.type = (TextView) convertView.findViewById(R.id.comment_type);
            viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
            viewHolder.date = (TextView) convertView.findViewById(R.id.comment_date);
            viewHolder.source = (TextView) convertView.findViewById(R.id.comment_source);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A Comment that is neither a Dispatch nor a Reply leaves the recycled row's previous
        // texts in place.
        if(comment instanceof Dispatch){
            Dispatch dispatch = (Dispatch) comment;
            viewHolder.type.setText("转办意见：");
            viewHolder.content.setText(dispatch.getDISPATCH_COMMENT());
            viewHolder.date.setText(dispatch.getDISPATCH_TIME());
            viewHolder.source.setText(dispatch.getRECEIVER_NAME());
        }
        if(comment instanceof Reply){
            Reply reply = (Reply) comment;
            
            // The row is hidden only when both content fields are null or empty. For example, an
            // empty replyContent with REPLY_CONTENT "ok" still shows the row with "ok".
            if((reply.getReplyContent()==null||reply.getReplyContent().equals(""))&&(reply.getREPLY_CONTENT()==null||reply.getREPLY_CONTENT().equals(""))){
                
                convertView.setVisibility(View.GONE);
                
            }else{
                
                convertView.setVisibility(View.VISIBLE);
                viewHolder.type.setText("回复意见：");
                if(reply.getReplyContent()!=null&&!reply.getReplyContent().equals("")){
                    viewHolder.content.setText(reply.getReplyContent());
                }else{
                    viewHolder.content.setText(reply.getREPLY_CONTENT());
                    
                }
                // The date follows whichever content set was chosen: replyTime is used only
                // alongside a non-empty replyContent, otherwise REPLY_TIME_STR is used. When both
                // the time and REPLY_CONTENT are empty, the date text is left unchanged.
                if(reply.getReplyTime()!=null&&!reply.getReplyTime().equals("")){
                    if(reply.getReplyContent()!=null&&!reply.getReplyContent().equals("")){
                        viewHolder.date.setText(reply.getReplyTime());
                    }else{
                        viewHolder.date.setText(reply.getREPLY_TIME_STR());
                    }
                }else{
                    if(reply.getREPLY_CONTENT()!=null&&!reply.getREPLY_CONTENT().equals("")){
                        viewHolder.date.setText(reply.getREPLY_TIME_STR());
                    }
                }
                // With a non-empty replierName and replyContent, the fixed service-centre label is
                // shown instead of the name. With an empty replierName, REPLIER_NAME is shown only
                // if REPLY_CONTENT is non-empty. Any other combination leaves the source text
                // unchanged.
                if(reply.getReplierName()!=null&&!reply.getReplierName().equals("")){
                    if(reply.getReplyContent()!=null&&!reply.getReplyContent().equals("")){
                        viewHolder.source.setText("12345便民服务中心");
                    }
                }else{
                    if(reply.getREPLY_CONTENT()!=null&&!reply.getREPLY_CONTENT().equals("")){
                        viewHolder.source.setText(reply.getREPLIER_NAME());
                        
                    }
                }
                
            }
        }
        
        return convertView;
    }
    
    /**
     * Caches the four TextViews so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder{
        TextView type;
        TextView content;
        TextView date;
        TextView source;
    }
}
