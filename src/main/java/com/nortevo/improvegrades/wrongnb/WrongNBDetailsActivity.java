/*
 * Shows one wrong-question entry and lets the user create, edit, delete or send it for tutoring,
 * with a photo of the question and an optional second "sure" photo. onCreate reads the entry id,
 * analyse id and subject id from the intent, builds the views and the grade-subject popup, and
 * requests the entry's details and the grade list. Every network call is tagged with one of the
 * request codes, and its reply is routed back through onRequestStart, onRequestSuccess and
 * onRequestFailure. When there are new local photos, saving is a two-step chain: the photos are
 * uploaded first under submitRequestCode, the returned file names are stored in photoUrl and
 * imageUrl, and the success handler then sends the add, edit or analyse-upload request. The value
 * -1 in wrongId, analyseId, subjectId and knowledgeId means "not set" and decides which branch
 * each click and reply takes, while the local photo files decide whether tapping an image opens
 * the camera or the viewer.
 */
package com.nortevo.improvegrades.wrongnb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.customcamera.TakePhoteActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.selfstudy.adapter.CoachAdapter;
import com.nortevo.improvegrades.net.ApiUrls;
import com.nortevo.improvegrades.tools.FileUtils;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.nortevo.improvegrades.widget.XListView;
import com.nortevo.improvegrades.wrongnb.adapter.SubjectAdapter;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each requestData call passes one of the int codes below, and the three request callbacks switch
 * on that code. Because the codes are compile-time constants used as switch case labels in
 * onRequestSuccess, giving two of them the same value would stop the class from compiling.
 */
public class WrongNBDetailsActivity extends BaseActivity {

    // 错题详情
    private final int detailRequestCode = 22;
    // 年级学科列表
    private final int gradeRequestCode = 21;
    // 知识点选择
    private final int knowledgeRequestCode = 31;
    // 错题原因选择
    private final int errorReasonRequestCode = 32;
    // 请求辅导列表
    private final int analyseRequestCode = 33;
    // 提交辅导
    private final int tutorshipRequestCode = 34;
    // 查看解析详情
    private final int analyseDetailRequestCode = 35;
    // 上传辅导后提交图片
    private final int uploadRequestCode = 36;

    /**
     * Codes 1001 and 1002 return from PhotosActivity when a local photo is tapped. Codes 50 and 51
     * return from TakePhoteActivity when a photo is taken. onActivityResult tells them apart only
     * by these values, so the codes must stay distinct.
     */
    private final int errorPhotoRequestCode = 1001;
    private final int surePhotoRequestCode = 1002;
    private final int takeErrorPhotoRequestCode = 50;
    private final int takeSurePhotoRequestCode = 51;

    // 保存错题
    private final int saveRequestCode = 30;
    /**
     * submitRequestCode tags the image upload step (UPLOAD_IMAGES). Its reply starts the second
     * request of the save chain, so it is a different step from the final add or edit.
     */
    private final int submitRequestCode = 40;
    private final int editRequestCode = 60;
    private final int deleteRequestCode = 70;

    /**
     * Taken from the "title" intent extra and shown in the title bar by initViews; a null value is
     * passed straight to setText.
     */
    private String title = null;
    private TextView titleView = null;
    /*********************** 年级学科 ***************************/
    TextView gradeView = null;
    private TextView dateView = null;
    /**
     * Filled only by the grade list reply or the detail reply, and passed on as the "gradeId"
     * extra to the knowledge and error-reason pickers.
     */
    private int gradeId = -1;
    /**
     * Set from the intent, the detail reply, the analyse detail reply or the popup click. While it
     * is -1, the knowledge and error-reason rows only show a toast.
     */
    int subjectId = -1;
    /**
     * -1 until a knowledge point is picked or loaded; every save branch refuses to proceed while
     * it is -1.
     */
    int knowledgeId = -1;
    private SubjectAdapter subjectAdapter = null;
    private GridView subjectGrid = null;
    /**
     * Built once in initSubjectPopup and reused; the subject row shows it, and a grid click
     * dismisses it.
     */
    PopupWindow subjectPopup = null;
    /**
     * Holds the object returned by getWindow().getAttributes(); the subject click sets its alpha
     * to 1 and applies it again before the popup opens.
     */
    WindowManager.LayoutParams windowParams = null;

    private RelativeLayout subjectLayout = null;
    private RelativeLayout knowledgeLayout = null;
    private RelativeLayout errorReasonLayout = null;

    TextView subjectText = null;
    TextView knowledgeText = null;
    private TextView errorReasonText = null;
    private EditText remarkEdit = null;
    private Button saveButton = null;
    private Button deleteButton = null;
    private boolean pending = false;
    /**
     * Server-side name of the question photo. It comes from the detail reply or the upload reply.
     * It satisfies the new-entry photo check in place of a local file and is sent as "image" when
     * adding.
     */
    private String photoUrl = null;
    /**
     * Server-side name of the sure photo. Every save path sends it as "imageUrl" whenever it is
     * non-null.
     */
    private String imageUrl = null;
    /**
     * A non-null local file makes a tap on the image open the viewer instead of the camera. The
     * viewer result may delete the file and reset this to null.
     */
    private File errorPhotoFile = null;
    private File surePhotoFile = null;
    private RoundAngleImageView errorImageView = null;
    private RoundAngleImageView sureImageView = null;
    /**
     * -1 means a new entry. This value decides whether the delete button appears, which save
     * branch runs, and whether the final request is ADD_WRONG or EDIT_WRONG.
     */
    private int wrongId = -1; // 错题ID
    /**
     * Read from the detail reply; values 0 to 3 choose which status block becomes visible.
     */
    private int analyseStatus = -1;
    /**
     * Set from the "analyseid" extra. When it is not -1, a new entry is saved through
     * UPLOAD_ANALYSE_WRONG with this id instead of ADD_WRONG.
     */
    private int analyseId = -1;
    private LinearLayout coachStatusLayout = null;
    private LinearLayout coachLayout = null;
    private TextView statusView = null;
    private TextView statusDescView = null;
    private CoachAdapter coachAdapter = null;
    private XListView coachList = null;
    private RelativeLayout uploadLayout = null;
    private boolean enabled = true;

    private Dialog tutorshipDialog = null;
    private ImageView dialogIcon = null;
    private TextView dialogMessage = null;
    private Button dialogCloseButton = null;
    private Button dialogPayButton = null;
    /**
     * Keeps the "code" of the last tutorship reply, so the dialog's close button can tell whether
     * to open MainActivity.
     */
    private int tutorshipCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there depends on it.
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_right_bg_style,
                R.layout.activity_wrongnbdetails);

        // The extras are read before initViews because it uses title and wrongId. If the extra is
        // missing, each id keeps the -1 default.
        title = getIntent().getStringExtra("title");
        wrongId = getIntent().getIntExtra("id", -1);
        analyseId = getIntent().getIntExtra("analyseid", -1);
        subjectId = getIntent().getIntExtra("subjectId", -1);
        initViews();
        initSubjectPopup();
        // Only an existing entry has details to fetch. A new entry starts with empty fields.
        if (wrongId != -1) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", wrongId + "");
            this.requestData(ApiUrls.WRONG_DETAIL, params, detailRequestCode);
        }

        // If both ids are present, both detail requests are sent and both replies write the same
        // text views; whichever reply arrives last wins.
        if (analyseId != -1) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("analyseId", analyseId + "");
            this.requestData(ApiUrls.ANALYSE_DETAIL, params, analyseDetailRequestCode);
        }
    }

    /**
     * 请求年级列表
     */
    private void loadGrades() {
        // Sends no parameters; the reply is handled under gradeRequestCode and fills the subject
        // popup.
        RequestParams params = new RequestParams();
        this.requestData(ApiUrls.GRADE_SUBJECTS, params, gradeRequestCode);
    }

    /**
     * 加载解析
     */
    private void loadAnalyse(int analyseid) {
        // Called from the detail reply only when analyseStatus is 1; an id of -1 sends nothing.
        if (analyseid != -1) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("analyseId", analyseid + "");
            this.requestData(ApiUrls.ANALYSE_LIST, params, analyseRequestCode);
        }
    }

    // 提交辅导
    private void submitTutorship() {
        // Only an existing entry can be submitted, so a -1 id makes the upload row's click do
        // nothing.
        if (wrongId != -1) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", wrongId + "");
            this.requestData(ApiUrls.SUBMIT_TUTORSHIP, params, tutorshipRequestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The adapter is paused before super.onPause so it stops its work while the screen is
        // still in a known state; the null check covers a pause before initViews has run.
        if (coachAdapter != null) {
            coachAdapter.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's resources before the activity is torn down.
        if (coachAdapter != null) {
            coachAdapter.release();
        }
        super.onDestroy();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.Title_Title_Text);
        titleView.setText(title);
        saveButton = (Button) findViewById(R.id.Title_But);
        saveButton.setText("保存");
        // deleteButton is looked up and assigned only for an existing entry; for a new entry the
        // field stays null.
        if (wrongId != -1) {
            deleteButton = (Button) findViewById(R.id.Title_But_delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setText("删除");
        }
        subjectLayout = (RelativeLayout) findViewById(R.id.wrongnbdetails_subject);
        subjectText = (TextView) findViewById(R.id.wrongnbdetails_subject_text);
        knowledgeLayout = (RelativeLayout) findViewById(R.id.wrongnbdetails_knowledge);
        knowledgeText = (TextView) findViewById(R.id.wrongnbdetails_knowledge_text);
        errorReasonLayout = (RelativeLayout) findViewById(R.id.wrongnbdetails_errorreason);
        errorReasonText = (TextView) findViewById(R.id.wrongnbdetails_errorreason_text);
        sureImageView = (RoundAngleImageView) findViewById(R.id.wrongNBdetails_sureimg);
        errorImageView = (RoundAngleImageView) findViewById(R.id.wrongNBdetails_errorimg);
        dateView = (TextView) findViewById(R.id.wrongNBdetails_date);
        remarkEdit = (EditText) findViewById(R.id.wrongnbdetails_remark);
        coachStatusLayout = (LinearLayout) findViewById(R.id.wrongnbdetails_coachstatus);
        statusView = (TextView) findViewById(R.id.wrongnbdetails_coachstatus_status);
        statusDescView = (TextView) findViewById(R.id.wrongnbdetails_coachstatus_text);
        coachAdapter = new CoachAdapter(this);
        coachList = (XListView) findViewById(R.id.LookCoach_List);
        coachList.setAdapter(coachAdapter);
        // Pull-to-refresh and load-more are both off, because the list only shows the one batch
        // delivered by the analyse request.
        coachList.setPullRefreshEnable(false);
        coachList.setPullLoadEnable(false);
        coachList.setOnItemClickListener(coachClickListener);
        uploadLayout = (RelativeLayout) findViewById(R.id.wrongnbdetails_coachstatus_upload);
        coachLayout = (LinearLayout) findViewById(R.id.LookCoach_statrus_layout);

        // 提交辅导后提示框
        initTutorshipDialog();
    }

    /**
     * The tutorship dialog is built once and reused for each reply. setCancelable(false) means the
     * back key does not close it, so the close button, handled in onClickListener, is the way out.
     */
    private void initTutorshipDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.view_tutorship_dialog, null);
        dialogIcon = (ImageView) view
                .findViewById(R.id.TutorshipDialog_Icon);
        dialogMessage = (TextView) view
                .findViewById(R.id.TutorshipDialog_Message);
        dialogCloseButton = (Button) view
                .findViewById(R.id.TutorshipDialog_Close);
        dialogPayButton = (Button) view
                .findViewById(R.id.TutorshipDialog_Pay_But);
        // The pay button is hidden here, and nothing in this class shows it again.
        dialogPayButton.setVisibility(View.GONE);
        tutorshipDialog = new Dialog(this, R.style.customDialog);
        tutorshipDialog.setContentView(view);
        tutorshipDialog.setCancelable(false);
        tutorshipDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Dispatches every click by view id. Each branch either opens a picker or camera activity for
     * a result, or starts a network request whose reply comes back through the request callbacks.
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.wrongNBdetails_errorimg:
                // With no local photo, the camera screen opens with hint strings from resources.
                // With a local photo, the viewer opens on that single file (pos 1, count 1), and
                // its "cancel" result decides whether the photo is kept.
                if (errorPhotoFile == null) {
                    Intent intent1 = new Intent(WrongNBDetailsActivity.this,
                            TakePhoteActivity.class);
                    intent1.putExtra("crop_hint", getResources().getString(
                            R.string.crop_photo_hint_wrong));
                    intent1.putExtra("take_photo_hint", getResources().getString(
                            R.string.take_photo_hint_wrong));
                    startActivityForResult(intent1,
                            takeErrorPhotoRequestCode);
                } else {
                    Intent intent = new Intent(WrongNBDetailsActivity.this,
                            PhotosActivity.class);
                    intent.putExtra("file", errorPhotoFile);
                    intent.putExtra("title", true);
                    intent.putExtra("pos", 1);
                    intent.putExtra("count", 1);
                    startActivityForResult(intent, errorPhotoRequestCode);
                }
                break;
            case R.id.wrongNBdetails_sureimg:
                if (surePhotoFile == null) {
                    Intent intent1 = new Intent(WrongNBDetailsActivity.this,
                            TakePhoteActivity.class);
                    intent1.putExtra("crop_hint", getResources().getString(
                            R.string.crop_photo_hint_wrong));
                    intent1.putExtra("take_photo_hint", getResources().getString(
                            R.string.take_photo_hint_wrong));
                    startActivityForResult(intent1,
                            takeSurePhotoRequestCode);
                } else {
                    Intent intent = new Intent(WrongNBDetailsActivity.this,
                            PhotosActivity.class);
                    intent.putExtra("file", surePhotoFile);
                    intent.putExtra("title", true);
                    intent.putExtra("pos", 1);
                    intent.putExtra("count", 1);
                    startActivityForResult(intent, surePhotoRequestCode);
                }
                break;
            case R.id.wrongnbdetails_subject:
                // The popup opens 10 pixels below the title view, after the stored window
                // attributes are re-applied with full opacity.
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
                subjectPopup.showAsDropDown(titleView, 0, 10);

                break;
            case R.id.wrongnbdetails_knowledge:
                // Both pickers need a subject first, because they send subjectId and gradeId to
                // WrongNBDataActivity. The "id" extra chooses the list: 2 for knowledge points and
                // 1 for error reasons.
                if (subjectId == -1) {
                    Toast.makeText(this, "请先选择年级学科", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(WrongNBDetailsActivity.this,
                            WrongNBDataActivity.class);
                    intent.putExtra("id", 2);
                    intent.putExtra("gradeId", gradeId);
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("title", "选择知识点");
                    startActivityForResult(intent, knowledgeRequestCode);
                }
                break;
            case R.id.wrongnbdetails_errorreason:
                if (subjectId == -1) {
                    Toast.makeText(this, "请先选择年级学科", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(WrongNBDetailsActivity.this,
                            WrongNBDataActivity.class);
                    intent.putExtra("id", 1);
                    intent.putExtra("gradeId", gradeId);
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("title", "错题原因");
                    startActivityForResult(intent, errorReasonRequestCode);
                }
                break;
            case R.id.wrongnbdetails_coachstatus_upload:
                submitTutorship();
                break;
            case R.id.Title_Back_But:
                finish();
                break;
            case R.id.Title_But:
                // New entry: the question photo must exist either as a local file or as an
                // already-known server name, and a knowledge point must be chosen; otherwise a
                // message is shown and the button stays enabled.
                if (wrongId == -1) {
                    if (errorPhotoFile == null && photoUrl == null) {
                        show("请把错题图片上传");
                    } else if (knowledgeId == -1) {
                        show("请选择知识点");
                    } else {
                        // This disables the button against double submission. Only an IOException
                        // here, a failed request of the save or an empty upload reply turns it back on.
                        saveButton.setEnabled(false);
                        // A plain new entry uploads the question photo as part "0" and, if
                        // present, the sure photo as part "1". The submitRequestCode reply then
                        // sends ADD_WRONG with the returned names.
                        if (analyseId == -1) {
                            try {
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("id", tableUser.getUserId());
                                params.addBodyParameter("session", tableUser.getSessionId());
                                InputStream is = ImageUtlis.getPhotosInputStream(this, errorPhotoFile);
                                // is.available() is used as the declared length of the multipart
                                // body part.
                                params.addBodyParameter("0", is, is.available(), "photo.jpg");
                                if (surePhotoFile != null) {
                                    InputStream is2 = ImageUtlis.getPhotosInputStream(this, surePhotoFile);
                                    params.addBodyParameter("1", is2, is2.available(), "photo.jpg");
                                }
                                requestData(ApiUrls.UPLOAD_IMAGES, params, submitRequestCode);
                            } catch (IOException e) {
                                e.printStackTrace();
                                saveButton.setEnabled(true);
                            }

                        } else {
                            // With an analyseId set, only the sure photo is uploaded. Without a
                            // sure photo, the analyse upload is sent at once with the stored
                            // imageUrl.
                            if (surePhotoFile != null) {
                                try {
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("id", tableUser.getUserId());
                                    params.addBodyParameter("session", tableUser.getSessionId());
                                    InputStream is = ImageUtlis.getPhotosInputStream(this, surePhotoFile);
                                    params.addBodyParameter("1", is, is.available(), "photo.jpg");
                                    requestData(ApiUrls.UPLOAD_IMAGES, params, submitRequestCode);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    saveButton.setEnabled(true);
                                }

                            } else {
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("analyseBookTree", knowledgeId + "");
                                params.addBodyParameter("analyseId", analyseId + "");
                                if (imageUrl != null) {
                                    params.addBodyParameter("imageUrl", imageUrl);
                                }

                                // The error reason is sent only when the label differs from the
                                // literal "请选择". Remarks are sent only when the box is not empty.
                                if (!"请选择".equals(errorReasonText.getText()
                                        .toString())) {
                                    params.addBodyParameter("errorReason", errorReasonText
                                            .getText().toString());
                                }
                                if (!"".equals(remarkEdit.getText().toString())) {
                                    params.addBodyParameter("remarks", remarkEdit.getText()
                                            .toString());
                                }
                                requestData(ApiUrls.UPLOAD_ANALYSE_WRONG, params, uploadRequestCode);
                            }
                        }
                    }
                } else {
                    // Editing checks only knowledgeId, because the question photo of an existing
                    // entry is already on the server.
                    if (knowledgeId == -1) {
                        show("请选择知识点");
                    } else {
                        saveButton.setEnabled(false);

                        try {
                            // A new sure photo is uploaded first, and the submitRequestCode reply
                            // sends EDIT_WRONG. Without one, the edit request is built and sent
                            // directly.
                            if (surePhotoFile != null) {
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("id", tableUser.getUserId());
                                params.addBodyParameter("session", tableUser.getSessionId());
                                InputStream is = ImageUtlis.getPhotosInputStream(this, surePhotoFile);
                                params.addBodyParameter("1", is, is.available(), "photo.jpg");
                                requestData(ApiUrls.UPLOAD_IMAGES, params, submitRequestCode);

                            } else {
                                RequestParams params = new RequestParams();
                                if (wrongId == -1) {
                                    params.addBodyParameter("uid", tableUser.getUserId());
                                    params.addBodyParameter("platformSource", "1");
                                    params.addBodyParameter("devicetokens", tableUser.getPushClientId());
                                    params.addBodyParameter("image", photoUrl);
                                } else {
                                    params.addBodyParameter("id", wrongId + "");
                                }
                                params.addBodyParameter("analyseBookTree", knowledgeId + "");
                                if (imageUrl != null) {
                                    params.addBodyParameter("imageUrl", imageUrl);
                                }

                                if (!"请选择".equals(errorReasonText.getText()
                                        .toString())) {
                                    params.addBodyParameter("errorReason", errorReasonText
                                            .getText().toString());
                                }
                                if (!"".equals(remarkEdit.getText().toString())) {
                                    params.addBodyParameter("remarks", remarkEdit.getText()
                                            .toString());
                                }
                                if (wrongId == -1) {

                                    requestData(ApiUrls.ADD_WRONG, params, saveRequestCode);
                                } else {
                                    requestData(ApiUrls.EDIT_WRONG, params, editRequestCode);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            saveButton.setEnabled(true);
                        }

                    }
                }
                break;
            case R.id.Title_But_delete:
                // The delete button stays disabled until the reply comes back; only a failed
                // delete re-enables it, and a successful one closes the screen.
                deleteButton.setEnabled(false);
                RequestParams params = new RequestParams();
                params.addBodyParameter("id", wrongId + "");
                requestData(ApiUrls.DELETE_WRONG, params, deleteRequestCode);
                break;
            case R.id.TutorshipDialog_Close:
                // The dialog is dismissed on every close; whether MainActivity starts afterwards
                // depends on the stored code.
                tutorshipDialog.dismiss();
                // Only after an accepted submission (code 100) does closing the dialog
                // start MainActivity.
                if (tutorshipCode == 100) {
                    startActivity(new Intent(WrongNBDetailsActivity.this,
                            MainActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // The progress dialog is shown only for the upload step, the tutorship submit and the two
        // detail loads. Other requests run without showing it, even though their success paths
        // call dismiss.
        super.onRequestStart(requestCode);
        if (requestCode == submitRequestCode) {
            proDialog.show();
        } else if (requestCode == tutorshipRequestCode) {
            proDialog.show();
        } else if (requestCode == detailRequestCode || requestCode == analyseDetailRequestCode) {
            proDialog.show();
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject rootJson) {
        switch (requestCode) {
            case gradeRequestCode: {
                // Only the first grade in "list" is used: its gradeId, its label, and its
                // subjectList, which becomes the grid's data. An empty list leaves the popup
                // unchanged.
                JSONArray ary = rootJson.optJSONArray("list");
                if (ary.length() > 0) {
                    JSONObject obj = ary.optJSONObject(0);
                    final JSONArray subjects = obj.optJSONArray("subjectList");
                    gradeId = obj.optInt("gradeId", -1);
                    gradeView.setText(obj.optString("gradeValue", ""));
                    subjectAdapter.setData(subjects);
                }
            }
            break;
            case detailRequestCode: {
                // Only the first entry of "list" is read. The question photo name is the
                // "image_url" of the first item in "analyseImageList".
                JSONArray ary = rootJson.optJSONArray("list");
                JSONObject obj = ary.optJSONObject(0);
                subjectText.setText(obj.optString("gradeValue") + " "
                        + obj.optString("subjectValue"));
                knowledgeId = obj.optInt("analyseBookTree", -1);
                subjectId = obj.optInt("subjectId", -1);
                gradeId = obj.optInt("gradeId", -1);
                knowledgeText.setText(obj.optString("knowledgeValue"));
                errorReasonText.setText(obj.optString("errorReason", ""));
                dateView.setText(obj.optString("timelineStr", ""));
                photoUrl = obj.optJSONArray("analyseImageList").optJSONObject(0)
                        .optString("image_url");
                analyseStatus = obj.optInt("analyseStatus", -1);

                // Status 0 shows "in progress" in blue (rgb 0,174,255). Status 1 reveals the coach
                // list and loads it. Status 2 shows the refusal text in red (rgb 245,52,0). Status
                // 3 shows the row that submits for tutoring. Any other value leaves all of them
                // hidden.
                if (analyseStatus == 0) {
                    coachStatusLayout.setVisibility(View.VISIBLE);
                    statusView.setText("处理中");
                    statusView.setTextColor(Color.rgb(0, 174, 255));
                    statusDescView.setText("你的错题老师正在拼命处理中...");
                    statusDescView.setTextColor(Color.rgb(0, 174, 255));
                } else if (analyseStatus == 1) {
                    coachLayout.setVisibility(View.VISIBLE);
                    loadAnalyse(obj.optInt("analyseId", -1));
                } else if (analyseStatus == 2) {
                    coachStatusLayout.setVisibility(View.VISIBLE);
                    statusView.setText("无效");
                    statusView.setTextColor(Color.rgb(245, 52, 0));
                    statusDescView
                            .setText("同学你好，提分宝现阶段只对高中数、理化生科目进行立体教辅服务，给你学习带来的不便，还请谅解谢谢。");
                } else if (analyseStatus == 3) {
                    uploadLayout.setVisibility(View.VISIBLE);
                }
                // A non-empty photo name is shown in the image view. errorPhotoFile is taken from
                // the image disk cache, so tapping the image goes down the viewer path instead of
                // the camera path.
                if (!"".equals(photoUrl)) {
                    errorPhotoFile = bitmapUtils.getBitmapFileFromDiskCache("http://img.tutoring.example/tfb/" + photoUrl);
                    bitmapUtils.display(errorImageView,
                            "http://img.tutoring.example/tfb/" + photoUrl);
                }

                // optString returns "" for a missing key, so after a detail load imageUrl is never
                // null, and saving sends "imageUrl" even when it is empty. Only a non-empty name
                // is loaded into the sure image.
                imageUrl = obj.optString("imageUrl");
                if (!"".equals(imageUrl)) {
                    surePhotoFile = bitmapUtils.getBitmapFileFromDiskCache("http://img.tutoring.example/tfb/" + imageUrl);
                    bitmapUtils
                            .display(sureImageView, "http://img.tutoring.example/tfb/" + imageUrl);
                }
                remarkEdit.setText(obj.optString("remarks"));
                proDialog.dismiss();
            }
            break;
            case analyseRequestCode: {
                // Each reply item is appended to the adapter. The list is made visible and its
                // height is fixed to the sum of its rows, so it shows every item without scrolling
                // inside itself.
                proDialog.dismiss();
                JSONArray ary = rootJson.optJSONArray("list");
                int sz = ary.length();
                if (sz != 0) {
                    for (int i = 0; i < sz; i++) {
                        coachAdapter.addItem(ary.optJSONObject(i));
                    }
                    coachList.setVisibility(View.VISIBLE);
                    fitListViewHeight(coachList);
                }
            }
            break;
            case tutorshipRequestCode: {
                proDialog.dismiss();
                // Code 100 shows the success icon and the submitted message. Code 105 shows the
                // server's "msg". Any other code shows no dialog, but it is still stored, so a
                // later close does not open MainActivity unless the code was 100.
                tutorshipCode = rootJson.optInt("code");
                switch (tutorshipCode) {
                    case 100:
                        dialogIcon
                                .setImageResource(R.drawable.tutorship_dialog_2_icon);
                        dialogMessage
                                .setText("你的错题已提交，提分宝老师会在4小时之内处理完，请在教辅栏目查阅。请留意短信通知。");
                        tutorshipDialog.show();
                        break;
                    case 105:
                        dialogIcon
                                .setImageResource(R.drawable.tutorship_dialog_1_icon);
                        dialogMessage.setText(rootJson.optString("msg"));
                        tutorshipDialog.show();
                        break;
                }
            }
            break;
            // Fills the same display fields as the entry detail, but leaves knowledgeId and
            // gradeId unset. A knowledge point must therefore be picked before this screen can
            // save.
            case analyseDetailRequestCode: {
                proDialog.dismiss();
                JSONArray ary = rootJson.optJSONArray("list");
                JSONObject obj = ary.optJSONObject(0);
                subjectText.setText(obj.optString("gradeValue") + " "
                        + obj.optString("subjectValue"));
                knowledgeText.setText(obj.optString("knowledgeValue"));
                errorReasonText.setText(obj.optString("errorReason", ""));
                dateView.setText(obj.optString("timelineStr", ""));
                subjectId = obj.optInt("subjectId", -1);
                photoUrl = obj.optJSONArray("analyseImageList").optJSONObject(0)
                        .optString("image_url");
                if (!"".equals(photoUrl)) {
                    errorPhotoFile = bitmapUtils.getBitmapFileFromDiskCache("http://img.tutoring.example/tfb/" + photoUrl);
                    bitmapUtils.display(errorImageView,
                            "http://img.tutoring.example/tfb/" + photoUrl);
                }
            }
            break;
            case saveRequestCode:
                proDialog.dismiss();
                show("保存成功");
                finish();
                break;
            // "files" may arrive as an object or as an array. For an object, optString gives ""
            // for a missing part; for example, {"files":{"1":"b.jpg"}} sets photoUrl to "" and
            // imageUrl to "b.jpg". A missing "files" key throws from get; that is caught and
            // printed, and the follow-up request is still built with the old names.
            case submitRequestCode: {
                try {
                    if (rootJson.get("files") instanceof JSONObject) {
                        JSONObject obj = rootJson.optJSONObject("files");
                        photoUrl = obj.optString("0");
                        imageUrl = obj.optString("1");
                    } else if (rootJson.get("files") instanceof JSONArray) {
                        JSONArray ary = rootJson.optJSONArray("files");
                        if (ary.length() < 1) {
                            show("提交问题异常");
                            proDialog.dismiss();
                            saveButton.setEnabled(true);
                            // This break leaves the whole switch, so an empty file list stops the
                            // chain without sending the second request.
                            break;
                        } else {
                            // A single array entry goes to photoUrl when creating a new entry and
                            // to imageUrl when editing one or filing an analyse, as both only upload the
                            // sure photo.
                            if (wrongId == -1 && analyseId == -1) {
                                photoUrl = ary.optString(0);
                            } else {
                                imageUrl = ary.optString(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The second request of the chain is built the same way as the direct save path,
                // now using the file names just returned by the upload.
                RequestParams params = new RequestParams();
                if (wrongId == -1) {
                    params.addBodyParameter("uid", tableUser.getUserId());
                    params.addBodyParameter("platformSource", "1");
                    params.addBodyParameter("devicetokens", tableUser.getPushClientId());
                    params.addBodyParameter("image", photoUrl);
                } else {
                    params.addBodyParameter("id", wrongId + "");
                }
                params.addBodyParameter("analyseBookTree", knowledgeId + "");
                if (imageUrl != null) {
                    params.addBodyParameter("imageUrl", imageUrl);
                }

                if (!"请选择".equals(errorReasonText.getText().toString())) {
                    params.addBodyParameter("errorReason", errorReasonText.getText().toString());
                }
                if (!"".equals(remarkEdit.getText().toString())) {
                    params.addBodyParameter("remarks", remarkEdit.getText().toString());
                }

                // Routing: a new entry without an analyse goes to ADD_WRONG; a new entry tied to
                // an analyse adds analyseId and goes to UPLOAD_ANALYSE_WRONG; an existing entry
                // goes to EDIT_WRONG. Each reply closes the screen on success.
                if (wrongId == -1) {
                    if (analyseId == -1) {
                        requestData(ApiUrls.ADD_WRONG, params, saveRequestCode);
                    } else {
                        params.addBodyParameter("analyseId", analyseId + "");
                        requestData(ApiUrls.UPLOAD_ANALYSE_WRONG, params, uploadRequestCode);
                    }
                } else {
                    requestData(ApiUrls.EDIT_WRONG, params, editRequestCode);
                }
            }
            break;
            case uploadRequestCode:
                proDialog.dismiss();
                show("上传成功");
                finish();
                break;
            case editRequestCode:
                proDialog.dismiss();
                show("修改成功");
                finish();
                break;
            case deleteRequestCode:
                proDialog.dismiss();
                show("删除成功");
                finish();
                break;
        }
    }

    /**
     * The popup is built once. It is created focusable, and a fully transparent background
     * drawable is set together with setOutsideTouchable, so a touch outside closes it. The grid
     * stays empty until the grade reply arrives, because loadGrades only sends the request.
     */
    private void initSubjectPopup() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.pop_selectsubject_gradetext, null);
        gradeView = (TextView) view.findViewById(R.id.pop_grade);
        subjectAdapter = new SubjectAdapter(this);
        subjectGrid = (GridView) view.findViewById(R.id.pop_subjects);
        subjectGrid.setAdapter(subjectAdapter);
        subjectGrid.setOnItemClickListener(subjectClickListener);

        // This keeps the window's own attributes object, which the subject row click later changes
        // and re-applies.
        windowParams = getWindow().getAttributes();

        subjectPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        subjectPopup.setOutsideTouchable(true);
        subjectPopup.setBackgroundDrawable(new ColorDrawable(0));
        subjectPopup.setOnDismissListener(new PopupDismissListener(this));
        // 填充数据
        loadGrades();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled camera, picker or viewer leaves every
        // field as it was.
        if (resultCode == RESULT_OK) {
            int cancel;
            switch (requestCode) {
                case knowledgeRequestCode:
                    // The picker returns the label as "msg" and the id as "id"; a missing id
                    // resets knowledgeId to -1, which blocks saving again.
                    knowledgeText.setText(data.getStringExtra("msg"));
                    knowledgeId = data.getIntExtra("id", -1);
                    break;
                case errorReasonRequestCode:
                    errorReasonText.setText(data.getStringExtra("msg"));
                    break;
                case takeErrorPhotoRequestCode:
                    // The camera returns a file path. compressToFile gets the same file as source
                    // and target, so the photo is replaced in place. If compression fails, a
                    // warning is shown but the file stays assigned.
                    errorPhotoFile = new File(data.getStringExtra("path"));
                    if (ImageUtlis.compressToFile(errorPhotoFile, errorPhotoFile, 300)) {
                        bitmapUtils.display(errorImageView,
                                errorPhotoFile.toString());
                    } else {
                        show(R.string.Warning_AskQuestion_Photo);
                    }
                    break;
                case takeSurePhotoRequestCode:
                    // Same as the question photo above, but for the sure photo file and its image
                    // view.
                    surePhotoFile = new File(data.getStringExtra("path"));
                    if (ImageUtlis.compressToFile(surePhotoFile, surePhotoFile, 300)) {
                        bitmapUtils.display(sureImageView, surePhotoFile.toString());
                    } else {
                        show(R.string.Warning_AskQuestion_Photo);
                    }
                    break;
                case errorPhotoRequestCode:
                    // A "cancel" of 1 keeps the photo and redraws it. Any other value, including a
                    // missing extra, deletes the file and restores the placeholder.
                    cancel = data.getIntExtra("cancel", 0);
                    if (cancel == 1) {
                        if (errorPhotoFile != null) {
                            bitmapUtils.display(errorImageView,
                                    errorPhotoFile.toString());
                        }
                    } else {
                        FileUtils.delete(errorPhotoFile);
                        errorPhotoFile = null;
                        errorImageView
                                .setImageResource(R.drawable.wrongtopic_photograph);
                    }
                    break;
                case surePhotoRequestCode:
                    // Same keep-or-delete rule as the question photo: only a "cancel" of 1 keeps
                    // and redraws the sure photo.
                    cancel = data.getIntExtra("cancel", 0);
                    if (cancel == 1) {
                        if (surePhotoFile != null) {
                            bitmapUtils.display(sureImageView,
                                    surePhotoFile.toString());
                        }
                    } else {
                        FileUtils.delete(surePhotoFile);
                        surePhotoFile = null;
                        sureImageView
                                .setImageResource(R.drawable.wrongtopic_photograph);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestFailure(int requestCode) {
        // The base class handles failure first. Requests not listed below, such as the detail,
        // grade and tutorship calls, get no extra handling here.
        super.onRequestFailure(requestCode);
        // A failed save step (upload, save, edit or analyse upload) or delete turns its button
        // back on and closes the progress dialog.
        if (requestCode == submitRequestCode || requestCode == saveRequestCode
                || requestCode == editRequestCode || requestCode == uploadRequestCode) {
            saveButton.setEnabled(true);
            proDialog.dismiss();
        } else if (requestCode == deleteRequestCode) {
            deleteButton.setEnabled(true);
            proDialog.dismiss();
        }
    }

    /**
     * Each grid cell's tag is a map holding "gradeValue", "subjectValue" and "subject". Only
     * subjectId and the label change here; gradeId stays as set by the grade or detail reply.
     */
    private AdapterView.OnItemClickListener subjectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HashMap<String, Object> dict = (HashMap<String, Object>) view
                    .getTag();
            subjectText.setText(dict.get("gradeValue") + " "
                    + dict.get("subjectValue"));
            // The "subject" value is cast to Integer and unboxed, so it must be present and hold
            // an Integer.
            subjectId = (Integer) dict.get("subject");
            subjectPopup.dismiss();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes hide the soft keyboard of whichever view has focus;
        // with nothing focused, the touch is just passed on.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    private AdapterView.OnItemClickListener coachClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row's tag is the JSONObject the adapter received from the analyse reply; it is
            // passed on as a string under "data".
            JSONObject json = (JSONObject) view.getTag();
            Intent intent = new Intent(WrongNBDetailsActivity.this,
                    AnalyseActivity.class);
            intent.putExtra("data", json.toString());
            startActivity(intent);
        }
    };

    /**
     * Fixes a list's height to its full content height. Called here only after at least one item
     * has been added; a null list or null adapter returns without change.
     */
    public static void fitListViewHeight(ListView listView) {
        if (listView == null)
            return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int height = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh (no recycled view) and measured with unspecified size specs,
            // so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            height += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the sum of the rows plus one divider between each pair. For example, three
        // rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        params.height = height
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // The cast requires the list's layout params to be margin layout params; the margins are
        // cleared before the params are applied back.
        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
        mParams.setMargins(0, 0, 0, 0);
        listView.setVerticalScrollBarEnabled(true);
        listView.setLayoutParams(params);
    }

}
