/*
 * Sends two image paths to PictureCheck.CheckImage, parses its string reply as JSON and passes the
 * object to the success callback. The ByJs functions adapt a UTSCallback and forward the resource
 * path lookup.
 */
package uts.sdk.modules.quanovexPictureCheck

import com.quanovex.imagedetection.PictureCheck
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

fun getSimilarValues(imagePath1:String, imagePath2:String,success:(UTSJSONObject) -> Unit) { 

    class back(
        success:(UTSJSONObject) -> Unit
    ):PictureCheck.ImageData{
        val s:(UTSJSONObject) -> Unit = success
        public override fun back(msg:String) {
                val obj = JSON.parseObject(msg)
// A reply that parses to null throws here instead of reaching success.
s(obj!!)
            }
    }

    PictureCheck.CheckImage(imagePath1, imagePath2, back(success))
}

fun getResourcePath(path:String):String { 

//返回的基准图片需要完整路径
return UTSAndroid.getResourcePath(path)
}


fun getSimilarValuesByJs(imagePath1:String,imagePath2:String, success:UTSCallback){
// Bridges the UTSCallback to the Kotlin function type that getSimilarValues expects.
val res1:((value:UTSJSONObject)->Unit) = { value -> 
success.invoke(value)
}
getSimilarValues(imagePath1,imagePath2,res1)
}

fun getResourcePathByJs(path:String):String{
return getResourcePath(path)
}
