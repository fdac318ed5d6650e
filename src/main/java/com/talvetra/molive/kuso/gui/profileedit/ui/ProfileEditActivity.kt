/*
 * Screen for editing the current user's avatar, nickname and signature. onCreate builds a
 * ProfileEditPresenter, which hands itself back through setPresenter before initViews runs.
 * Picking a photo stores its Uri in mHeadUri. Saving either sends the profile at once, or first
 * uploads the image and sends the profile with the returned url when uploadImageSuccess arrives.
 * The save button is enabled only while an image is picked or either text field holds text. A
 * successful update broadcasts a ProfileRefreshEvent and closes the screen.
 */
package com.talvetra.molive.kuso.gui.profileedit.ui

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.profile.event.ProfileRefreshEvent
import com.talvetra.molive.kuso.gui.profileedit.contract.ProfileEditContract
import com.talvetra.molive.kuso.gui.profileedit.presenter.ProfileEditPresenter
import kotlinx.android.synthetic.main.activity_edit_mine_message.*
import unnamed.AppSession
import unnamed.ImageLoader
import unnamed.KeyboardUtils
import unnamed.StatusBarUtils
import unnamed.ToastUtils

class ProfileEditActivity : BaseToolbarActivity(), ProfileEditContract.View {
    /**
     * Set by setPresenter from inside the ProfileEditPresenter constructor; while it is null, the
     * save paths do nothing.
     */
    private var mPresenter: ProfileEditContract.Presenter? = null
    /**
     * Uri of the image picked from the album; it stays null until onActivityResult receives one,
     * and its presence alone is enough to enable saving.
     */
    private var mHeadUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_mine_message)
        // The instance is not kept here, because the presenter's init block registers it through
        // setPresenter.
        ProfileEditPresenter(this)
        initViews()
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }

    private fun initViews() {
        backBtn?.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                KeyboardUtils.hideKeyboard(this@ProfileEditActivity)
                finish()
            }
        })
        // The stored avatar is shown, but the nickname and signature appear only as hints, so both
        // fields start empty.
        ImageLoader.loadCircleUrl(this, AppSession.getUser()?.avatar, avatar)

        avatar?.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                openPhotoAlbum()
            }
        })

        nicknameEt?.setHint(AppSession.getUser()?.nickname)
        nicknameEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                setSaveBtnState()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        // Any editor action on the nickname field moves focus to the signature field and consumes
        // the event.
        nicknameEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, imeAction: Int, keyEvent: KeyEvent?): Boolean {
                signatureEt?.requestFocus()
                return true
            }
        })
        // When the user has no stored signature, a fixed default hint is shown instead.
        if (TextUtils.isEmpty(AppSession.getUser()?.sign)) {
            signatureEt?.setHint("本宝宝暂时还没想到个性的签名")
        } else {
            signatureEt?.setHint(AppSession.getUser()?.sign)
        }

        signatureEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                setSaveBtnState()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        signatureEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // Any editor action on the signature field only hides the keyboard and consumes
                // the event.
                KeyboardUtils.hideKeyboard(this@ProfileEditActivity, signatureEt.getWindowToken())
                return true
            }
        })

        saveBtn?.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                KeyboardUtils.hideKeyboard(this@ProfileEditActivity)
                // With a picked image, its file path is resolved first. If no path comes back (for
                // example the empty string returned on an exception), the image is dropped and
                // only the texts are sent. Otherwise the upload runs, and the profile update waits
                // for uploadImageSuccess.
                if (null != mHeadUri && !TextUtils.isEmpty(mHeadUri.toString())) {
                    var path = getRealPathFromURI(mHeadUri!!)
                    if (TextUtils.isEmpty(path)) {
                        val nickname = nicknameEt?.getText().toString()
                        val sign = signatureEt?.getText().toString()
                        profileUpdate(nickname, null, sign)
                        return
                    }
                    // "image" is passed as the upload's file field name.
                    mPresenter?.uploadImage("image", path)
                } else {
                    val nickname = nicknameEt?.getText().toString()
                    val sign = signatureEt?.getText().toString()
                    profileUpdate(nickname, null, sign)
                }
            }
        })
        // Runs once at setup, so with no picked image and both fields empty the button starts
        // disabled.
        setSaveBtnState()
    }

    /**
     * An empty signature falls back to the session user's current one. For example, if the field
     * is empty and the stored signature is "hi", "hi" is sent, so changing only the nickname keeps
     * the old signature.
     */
    private fun profileUpdate(nickname: String?, avatar: String?, sign: String?) {
        var sign = sign
        val oldU: User? = AppSession.getUser()
        val oldSign = oldU?.sign
        if (TextUtils.isEmpty(sign)) {
            sign = oldSign
        }
        mPresenter?.profileUpdate(nickname, avatar, sign)
    }

    /**
     * Called by the presenter after an upload. A null or empty url stops here, so nothing is saved
     * and the screen stays open.
     */
    override fun uploadImageSuccess(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val nickname = nicknameEt?.getText().toString()
            val sign = signatureEt?.getText().toString()
            profileUpdate(nickname, url, sign)
        }
    }

    /**
     * Only RESULT_OK with non-null data is handled, whatever the request code. A cancelled pick
     * leaves mHeadUri and the preview unchanged.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> if (data != null) {
                mHeadUri = data.getData()
                ImageLoader.loadUri(this, mHeadUri, avatar)
                setSaveBtnState()
            }
        }
    }

    override fun setPresenter(presenter: ProfileEditContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Opens the system picker over external image content; the chosen Uri returns through
     * onActivityResult under OPEN_PHOTO_ALBUM.
     */
    private fun openPhotoAlbum() {
        val intent = Intent()
        intent.setAction(Intent.ACTION_PICK)
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, OPEN_PHOTO_ALBUM)
    }

    /**
     * 根据Uri获取路径
     */
    private fun getRealPathFromURI(uri: Uri): String? {
        // Reads the DATA column of the first row for the Uri. If the resolver returns no cursor,
        // it falls back to the Uri's own path. Any exception is printed and yields an empty
        // string, which the save handler treats as no usable image. The finally block closes the
        // cursor on every path.
        var cursor: Cursor? = null
        try {
            cursor = getContentResolver().query(uri, null, null, null, null)
            if (null == cursor) {
                return uri.getPath()
            }
            cursor.moveToFirst()
            val index: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            return cursor.getString(index)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return ""
    }

    /**
     * The refresh event and the toast run before finish closes the screen.
     */
    override fun onProfileUpdateSuccess() {
        NotifyDispatcher.dispatch(ProfileRefreshEvent())
        ToastUtils.show("修改资料成功")
        finish()
    }

    /**
     * Recomputed on every text change and after each image pick. For example, with both fields
     * empty but an image picked, saving stays enabled. Clickable and enabled are always set to the
     * same value.
     */
    private fun setSaveBtnState() {
        val hasAvatar: Boolean? = null != mHeadUri
        val hasNickName = !TextUtils.isEmpty(nicknameEt?.getText())
        val hasSignature = !TextUtils.isEmpty(signatureEt?.getText())
        val btnState = hasAvatar!! || hasNickName || hasSignature
        saveBtn?.setClickable(btnState)
        saveBtn?.setEnabled(btnState)
    }

    companion object {
        /**
         * Request code passed to startActivityForResult for the album pick.
         */
        val OPEN_PHOTO_ALBUM = 111
    }
}
