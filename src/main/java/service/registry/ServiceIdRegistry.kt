package service.registry

import com.evernote.android.multishotcamera.magic.tableocr.DownloadTableOcrService
import com.evernote.android.multishotcamera.magic.towrod.DownloadConvertService
import com.evernote.client.BackgroundTaskService
import com.evernote.client.EvernoteService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService

/**
 * Managing all the service id mappings
 */
object ServiceIdRegistry {

    /**
     * Each service class with its id
     */
    val serviceIds: Map<Class<out Any>, Int> = mapOf(
        Pair(EvernoteService::class.java, 2147000001),
        Pair(ReminderService::class.java, 2147000004),
        Pair(BackgroundTaskService::class.java, 2147000006),
        Pair(SyncService::class.java, 2147000007),
        Pair(DownloadConvertService::class.java, 2147000010),
        Pair(DownloadTableOcrService::class.java, 2147000011),
    )
}
