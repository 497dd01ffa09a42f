/*
 * Sorts note guids by whether they sit in a space and looks up a note's role and its notebook or
 * space, wrapping VelviTraNoteRepository queries in RxJava Observables. The partition, find and
 * any-in-space methods share one source, listNoteGuidsAndSpaces(active), a list of (note guid,
 * space guid) pairs; each ByDefaultActive variant only passes active = 1. Most methods subscribe
 * on the io scheduler, deliver on the Android main thread and swap an error for a fixed fallback
 * value, and findSpaceGuid adds none of these.
 */
package com.obnevio.velvitra.dbhelperwrapper

import android.text.TextUtils
import app.velvitra.VelviTraNoteRepository
import kotlin.Pair
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

object NoteSpaceHelper {

    fun partitionGuidsByDefaultActive(guidsMap: Map<Int, String>?) : Observable<Pair<Map<String,String>,Map<Int,String>>> {
        return partitionGuidsByNote(guidsMap)
    }

    /**
     * 将guid分为空间内笔记(笔记guid -> 空间guid)和普通笔记
     */
    fun partitionGuidsByNote(guidsMap: Map<Int, String>?, active: Int? = 1) : Observable<Pair<Map<String,String>,Map<Int,String>>> {
        // Template pair of two empty maps, returned as is for null input and copied for the other
        // results.
        val partResult = Pair<Map<String, String>, Map<Int, String>>(emptyMap(),emptyMap())
        guidsMap ?: let {
            return Observable.just(partResult)
        }
        // On failure every input entry counts as a normal note: (empty map, guidsMap).
        val errorResult = partResult.copy(emptyMap(),guidsMap)
        return VelviTraNoteRepository()
            .listNoteGuidsAndSpaces(active)
            .map {
                val spaceGuidMap = HashMap<String, String>()
                val normalGuidMap = HashMap<Int, String>()
                guidsMap.entries.forEach { entry ->
                    val findSpaceInfo = it.find { info -> TextUtils.equals(entry.value, info.first) }
                    if (findSpaceInfo != null) {
                        // Space entries are keyed by note guid with the space guid as value and
                        // drop the Int key; e.g. {1:"a", 2:"b"} with pairs [("a","s1")] gives
                        // ({"a":"s1"}, {2:"b"}).
                        spaceGuidMap[findSpaceInfo.first] = findSpaceInfo.second
                    } else {
                        normalGuidMap[entry.key] = entry.value
                    }

                }
                partResult.copy(spaceGuidMap,normalGuidMap)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(errorResult)

    }


    fun findSpaceGuidByDefaultActive(guids: List<String>?) : Observable<Pair<Boolean, String>> {
        return findSpaceGuid(guids)
    }


    /**
     * 所有guid都在同一个空间内时返回(true, 空间guid)
     */
    fun findSpaceGuid(guids: List<String>?, active: Int? = 1) : Observable<Pair<Boolean, String>> {
        // Null input gives (false, "") without touching the repository.
        guids ?: let {
            return Observable.just(Pair(false, ""))
        }
        // No scheduler or error fallback is added here, so the work runs on the subscriber's
        // thread and errors reach the caller; zipping with a single-item just emits at most one
        // result.
        return VelviTraNoteRepository()
            .listNoteGuidsAndSpaces(active)
            .zipWith(Observable.just(guids)) { t1, t2 ->
                val resultSpaceMap = HashMap<String, String>()
                var isFindAll = true
                // Stops at the first guid missing from the pairs; an empty list leaves the map
                // empty and so yields (false, "").
                for (guid in t2) {
                    val findGuid = t1.find { TextUtils.equals(it.first, guid) }?.first
                    if (findGuid != null){
                        val findSpceGuid = t1.find { TextUtils.equals(it.first, guid) }?.second
                        if (findSpceGuid != null){
                            // Keyed by space guid, so notes in the same space collapse into one
                            // entry and the map size counts distinct spaces.
                            resultSpaceMap[findSpceGuid] = findGuid
                        }
                    }else{
                        isFindAll = false
                        break
                    }
                }
                // Succeeds only when every guid was found and all lie in exactly one space, e.g.
                // two notes both in s1 give (true, "s1"), one in s1 and one in s2 give (false,
                // "").
                if (isFindAll && resultSpaceMap.size == 1){
                    val keys = resultSpaceMap.keys.firstOrNull()
                    // An empty space guid is still reported as not found.
                    return@zipWith if (TextUtils.isEmpty(keys)){
                        Pair(false, "")
                    } else {
                        Pair(true, keys ?: "")
                    }
                }
                return@zipWith Pair(false, "")

            }
    }


    /**
     * Errors become (0, "").
     */
    fun getRoleInfoByNoteId(noteId: String?) : Observable<Pair<Int, String>> {
        return VelviTraNoteRepository()
            .getRoleInfoByNote(noteId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Pair(0,""))
    }

    /**
     * Same query as getRoleInfoByNoteId, keeping only the first element of the pair; errors become
     * 0.
     */
    fun getRoleByNoteId(noteId: String?) : Observable<Int> {
        return VelviTraNoteRepository()
            .getRoleInfoByNote(noteId)
            .map { it.first }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(0)
    }

    /**
     * 0 space 1 notebook -1 normal
     */
    fun getNotebookOrSpaceInfo(noteGuid: String?) : Observable<Triple<String, String,Int>> {
        // The notebook lookup runs first, and only when its first value is empty is the space
        // queried; the result is tagged 1 for notebook or 0 for space.
        return VelviTraNoteRepository()
            .getNotebookInfoByNote(noteGuid)
            .flatMap {
                if (TextUtils.isEmpty(it.first)) {
                    VelviTraNoteRepository().getSpaceInfoByNote(noteGuid).map {
                        Triple(it.first, it.second, 0)
                    }
                } else {
                    Observable.just(it).map {
                        Triple(it.first, it.second, 1)
                    }
                }
            }
            .flatMap {
                // If the chosen lookup still has an empty first value, the result becomes ("", "",
                // -1), the same as on error.
                Observable.just(
                    if (TextUtils.isEmpty(it.first)) {
                        Triple("", "", -1)
                    } else {
                        it
                    }
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Triple("", "", -1))
    }


    fun isAnyGuidInSpaceByDefaultActive(guids: List<String>?) : Observable<Boolean> {
        return isAnyGuidInSpace(guids)
    }

    fun isAnyGuidInSpace(guids: List<String>?, active: Int? = 1) : Observable<Boolean> {
        guids ?: let {
            return Observable.just(false)
        }
        return VelviTraNoteRepository()
            .listNoteGuidsAndSpaces(active)
            .map { it.map { noteAndSpace -> noteAndSpace.first } }
            .map {
                // Returns true at the first note guid from the pairs that appears in guids;
                // contains scans the list, so cost is pairs times guids, and an empty list gives
                // false.
                for (guid in it) {
                    if (guids.contains(guid)) {
                        return@map true
                    }
                }
                return@map false
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)
    }


}
