/*
 * Bottom-sheet dialog that shows a titled list of notices passed to it whole through its
 * arguments, with no loading of its own. onCreate reads the list, title and batch ids back from
 * the bundle. onCreateView then binds them to the inner NoticeBoardAdapter. Each row shows an icon
 * chosen by the notice's content type, along with its title. Tapping a row opens the screen that
 * matches that type and then finishes the host activity.
 */
package com.quavodor.modules.noticeboard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.noticeboard.controller.ImageTypeNoticeBoardActivity;
import com.quavodor.modules.noticeboard.controller.NoticeBoardDetailActivity;
import com.quavodor.modules.noticeboard.controller.YouTubeNoticeActivity;
import com.quavodor.modules.noticeboard.model.constant.NoticeBoardConstants;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;

import java.util.ArrayList;

public class NoticeBoardListFragment extends BottomSheetDialogFragment {
    private RecyclerView rvCategoryList;
    private TextView tvTitle;
    private ArrayList<NoticeBoardData> noticeBoardDataArrayList;
    private Context mContext;
    /**
     * batchIds is passed on to every notice screen opened from this list.
     */
    private String subcatName,batchIds = "";
    private BottomSheetBehavior mBottomSheetBehavior;
    private View rootView;

    @Override

    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }


    @Override
    public void onStart() {
        super.onStart();
    }



    /**
     * The list is stored as a Serializable and read back in onCreate. A fragment created without
     * this method has no arguments, and onCreate fails when it reads them.
     */
    public static NoticeBoardListFragment newInstance(String subCatName, ArrayList<NoticeBoardData> noticeList, String batchIds) {
        NoticeBoardListFragment subcatNoticeFragment = new NoticeBoardListFragment();
        Bundle args = new Bundle();
        args.putString("subCatName", subCatName);
        args.putString("batchIds", batchIds);
        args.putSerializable("LIST", noticeList);

        subcatNoticeFragment.setArguments(args);
        return subcatNoticeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeBoardDataArrayList = (ArrayList<NoticeBoardData>) getArguments().getSerializable("LIST");
        subcatName = getArguments().getString("subCatName");
        batchIds = getArguments().getString("batchIds");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cat_subcat_notice_list, container, false);
        rootView = view;
        rvCategoryList = (RecyclerView) view.findViewById(R.id.rvCategoryList);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(subcatName);
        NoticeBoardAdapter adapter;
        // All three branches build the adapter with the same context and list, so the host type
        // does not change what is shown.
        if ((mContext instanceof YouTubeNoticeActivity)){
            adapter =  new NoticeBoardAdapter(
                    mContext, noticeBoardDataArrayList
            );
        } else if((mContext instanceof ImageTypeNoticeBoardActivity)) {
            adapter = new NoticeBoardAdapter(
                    mContext, noticeBoardDataArrayList
            );
        } else {
            adapter = new NoticeBoardAdapter(
                    mContext, noticeBoardDataArrayList);
        }

        rvCategoryList.setLayoutManager(new LinearLayoutManager(mContext));
        rvCategoryList.setAdapter(adapter);
        return view;
    }

    /**
     * An inner, non-static class, so a click reads the enclosing fragment's batchIds.
     */
    public class NoticeBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private ArrayList<NoticeBoardData> noticeBoardCategoryList;

        public NoticeBoardAdapter(Context context, ArrayList<NoticeBoardData> noticeBoardCategoryList) {
            this.mContext = context;
            this.noticeBoardCategoryList = noticeBoardCategoryList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated without being attached, and the RecyclerView adds them itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.cat_subcat_list_view, parent, false);
            return new NoticeBoardCategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final NoticeBoardData noticeBoardData = noticeBoardCategoryList.get(position);

            final NoticeBoardCategoryViewHolder categoryViewHolder = (NoticeBoardCategoryViewHolder) holder;

            // 0 is kept when the content type matches no case, and setImageResource(0) then leaves
            // the row without an icon.
            int resId = 0;
            switch (noticeBoardData.getContentType()) {
                case NoticeBoardConstants.CONTENT_TYPE_PDF:
                    resId = R.drawable.ic_pdf;
                    break;
                case NoticeBoardConstants.CONTENT_TYPE_IMAGE:
                    resId = R.drawable.ic_image;
                    break;
                case NoticeBoardConstants.CONTENT_TYPE_DOC:
                    resId = R.drawable.ic_doc;
                    break;
                case NoticeBoardConstants.CONTENT_TYPE_YOU_TUBE:
                    resId = R.drawable.icon_youtube;
                    break;
                case NoticeBoardConstants.CONTENT_TYPE_YOU_WEBURL:
                    resId = R.drawable.ic_weburl;
            }
            categoryViewHolder.ivIcon.setImageResource(resId);


            categoryViewHolder.tvCategory.setText(noticeBoardData.getNoticeTitle());

            categoryViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The notice id is sent as an int under noticeId, together with the batch ids.
                    bundle.putInt("noticeId", Integer.valueOf(noticeBoardData.getId()));
                    bundle.putString("batchIds", batchIds);
                    // YouTube notices go to YouTubeNoticeActivity and images to
                    // ImageTypeNoticeBoardActivity. Every other type, including PDF, doc and web
                    // URL, goes to NoticeBoardDetailActivity. The host activity, which must be a
                    // BaseActivity, is finished right after the launch.
                    if (noticeBoardData.getContentType() == NoticeBoardConstants.CONTENT_TYPE_YOU_TUBE){
                        ((BaseActivity) mContext)
                                .openActivity(YouTubeNoticeActivity.class, bundle);
                    } else if (noticeBoardData.getContentType() == NoticeBoardConstants.CONTENT_TYPE_IMAGE){
                        ((BaseActivity) mContext).openActivity(ImageTypeNoticeBoardActivity.class, bundle);
                    } else {
                        ((BaseActivity) mContext).openActivity(NoticeBoardDetailActivity.class, bundle);
                    }
                    ((BaseActivity)mContext).finish();

                }


            });


        }

        @Override
        public int getItemCount() {
            // The count comes straight from the list passed in, so the rows match the LIST
            // argument one for one.
            return noticeBoardCategoryList.size();
        }

        /**
         * Looks up the three row views once for each inflated row, so binding does not search the
         * view tree again.
         */
        private class NoticeBoardCategoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;
            private TextView tvCategory;
            private RelativeLayout rlMain;

            public NoticeBoardCategoryViewHolder(View v) {
                super(v);
                ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
                tvCategory = (TextView) v.findViewById(R.id.tvCategory);
                rlMain = (RelativeLayout) v.findViewById(R.id.rlMain);
            }
        }
    }

}
