package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.InnerPhoto
import com.obvalia.talk.baseservice.dialog.LoadingDialog
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption

/**
 * processPictures returns Triples whose second and third values may be null, and uploadPictures
 * reports only through its callback.
 */
interface PictureService: IProvider {

    /**
     * Both callbacks receive the affected InnerPhoto plus an Int position.
     */
    fun showInnerPhoto(member: Any, animated: Boolean, clickInner: InnerPhoto, deleteCallback: (photo: InnerPhoto, index: Int) -> Unit, adjustCallback: (photo: InnerPhoto, location: Int) -> Unit)

    /**
     * 根据图片路径数据源获取图片计算、压缩后的大小
     * @param imagePath List<PicturePath>
     * @return List<Triple<Int, Int?, Long?>>
     */
    fun processPictures(imagePath: ArrayList<PicturePath>): ArrayList<Triple<Int, Int?, Long?>>

    /**
     * 上传图片
     * @param context Any
     * @param activity Activity
     * @param imagePath List<PicturePath>
     * @param loadingDialog LoadingDialog
     * @param callback (ArrayList<InnerPhoto>) -> Unit
     */
    fun uploadPictures(context: Any, activity: Activity, imagePath: ArrayList<PicturePath>,
                       loadingDialog: LoadingDialog, callback: (uploadList: ArrayList<InnerPhoto>) -> Unit)

    /**
     * 显示大图
     * @param context Context
     * @param showImages List<String>
     * @param largeImages List<LargeImage>
     * @param showBigPictureOption ShowBigPictureOption
     * @param position Int
     */
    fun showBigPictures(context: Context, showImages: ArrayList<String>,
                        largeImages: ArrayList<LargeImage>, showBigPictureOption: ShowBigPictureOption, position: Int)

    /**
     * Returns nothing and takes no callback, so callers cannot observe when saving completes.
     */
    fun savePictures(imagePath: ArrayList<PicturePath>)
}
