/*
 * Lists blocked users with avatar, nickname and user number, each row with a button that unblocks
 * that user. Binding stores the User on the button as its tag, and the click handler reads that
 * tag, so it acts on the user the row currently shows. After the server confirms, the user is
 * dropped from the list, the list is redrawn, and the owning BlackListFragment is told to show its
 * empty view once nothing is left.
 */
package com.almefen.pipiyuewan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.fragment.message.BlackListFragment;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.UserService;

import java.io.IOException;
import java.util.List;

public class BlackListAdapter extends AbstractListAdapter<User> {
    private Context context;

    /**
     * May be null; the empty-view call checks for that.
     */
    BlackListFragment view;
    public BlackListAdapter(Context context, List<User> datas,BlackListFragment view) {
        super(context, datas);
        this.context=context;
        this.view=view;
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_black, parent, false);
        // Returns this file's inner ItemViewHolder, which bindCustomViewHolder casts back to reach
        // the row's views.
        return new ItemViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder itemViewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) itemViewHolder;
        // Stored as the row's position at bind time.
        holder.position = i;
        User user = list.get(i);
        Glide
                .with(VactorApplication.getInstance())
                .load(user.getAvatar())
                .placeholder(R.drawable.default_img)
                .into(holder.avatar);
        holder.name.setText(user.getNick());
        // The tag links the shared click listener to this row's user and is replaced on every
        // bind.
        holder.cancel.setTag(user);
        holder.id.setText(user.getUserNum()+"");

    }
    /**
     * Shares its simple name with the base class holder; references in this file without the
     * AbstractListAdapter prefix mean this subclass.
     */
    public class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {
        public ImageView avatar;
        public TextView id;
        public TextView name;
        public Button cancel;
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar=(ImageView)itemView.findViewById(R.id.avatar_img);
            id=(TextView)itemView.findViewById(R.id.id);
            name=(TextView)itemView.findViewById(R.id.name);
            cancel=(Button) itemView.findViewById(R.id.black_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final User user=(User)v.getTag();
                    // A button with no tag yet, before any bind, does nothing.
                    if (user!=null){
                        // The server call takes the uid as a string, built by concatenation.
                        UserService.removeFromBlacklist(user.getUid() + "", new RestRequestCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Removes the user that was unblocked, wherever it now sits
                                // in the list.
                                list.remove(user);
                                notifyDataSetChanged();
                                Toast.makeText(context,"移除黑名單成功",Toast.LENGTH_SHORT).show();
                                if (list.size()==0){
                                    if (view!=null) {
                                        view.showEmptyView();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(IOException exception) {
                                Toast.makeText(context,"移除黑名單失敗",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }
}
