package ocr

import bq.a
import bq.i_2
import bq.o_2
import com.obnevio.library.ocr.bean.RecognitionResult
import oi.h_2
import okhttp3.RequestBody

interface OcrApi {
    @o_2("ocr")
    fun recognize(
        @i_2("auth") token: String,
        @i_2("User-Agent") userAgent: String,
        @a body: RequestBody
    ): h_2<RecognitionResult>
}
