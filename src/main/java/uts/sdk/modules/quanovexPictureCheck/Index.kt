package uts.sdk.modules.quanovexPictureCheck

import com.quanovex.imagedetection.PictureCheck
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

fun getSimilarValues(imagePaht1:String, imagePaht2:String,success:(UTSJSONObject) -> Unit) { 

    class back(
        success:(UTSJSONObject) -> Unit
    ):PictureCheck.ImageData{
        val s:(UTSJSONObject) -> Unit = success
        public override fun back(msg:String) {
                // The string passed to back is parsed as JSON, and a null parse result throws at
                // the !! below instead of reaching success.
                val obj = JSON.parseObject(msg)
s(obj!!)
            }
    }

    // PictureCheck decides when and on which thread back runs, so success is called from there,
    // not before this returns.
    PictureCheck.CheckImage(imagePaht1, imagePaht2, back(success))
}

fun getResourcePath(path:String):String { 

//返回的基准图片需要完整路径
val new = UTSAndroid.getResourcePath(path)
return new
}


fun getSimilarValuesByJs(imagePaht1:String,imagePaht2:String, success:UTSCallback){
// Adapts the UTSCallback to the Kotlin function type getSimilarValues expects.
val res1:((value:UTSJSONObject)->Unit) = { value -> 
success.invoke(value)
}
val res = getSimilarValues(imagePaht1,imagePaht2,res1)
}

fun getResourcePathByJs(path:String):String{
val res = getResourcePath(path)
return res
}
