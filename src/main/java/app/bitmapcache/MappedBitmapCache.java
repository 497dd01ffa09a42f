/*
 * Keeps a persistent cache of byte-array values keyed by byte arrays in a directory, using one
 * memory-mapped index file and a series of fixed-size memory-mapped data files, and uses it to
 * store bitmaps either as raw pixels or as compressed bytes, each followed by a 12-byte trailer.
 * Each write appends an index record and a data record, moves a last-entry flag bit forward to the
 * new records, and records their offsets in an in-memory HashMap that every read, delete and
 * decode goes through. Deleting only sets a flag bit. On construction, readIndexEntries replays
 * the index up to the flagged last record to rebuild that map and the append positions. Data file
 * maps are either all kept loaded or bounded by an LRU on access time, and applyScale copies
 * surviving entries into tmp_ files, swaps them in and rereads the index. All public instance
 * methods are synchronized, which also serializes use of the shared scratch header objects.
 */
package app.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evernote.util.SystemUtils;
import logging2.TagLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * memory mapped file based bitmap cache.
 * <<<FILE FORMAT>>>
 * PREFIX_index.dat index file - one
 * PREFIX_data_N.dat data file -many
 * <p/>
 * <<<<index file format>>>>
 * INFO - one entry
 * INDEX - many entry
 * <p/>
 * <<<INFO format>>
 * 'E','V','M' header
 * int entryCount - holds the number of deleted entries
 * int deletedEntries
 * int indexPosition
 * int dataPostion
 * int mapCount
 * long timestamp
 * long lastModified
 * <p/>
 * <<INDEX format>>
 * 'E','V','I' header
 * <p/>
 * 1 byte flag - lsb is 1 if this entry is the last one to be written, bit 5 is set if the entry is deleted
 * 8 byte timestamp - last access time, used by the lru compaction.
 * 1 byte mapid - this is the id of the mapped file
 * 4 byte data entry start position ,from where we can lookup the actual entry.
 * 2 byte key length
 * key bytes[]
 * <p/>
 * <p/>
 * <<<Data file format>>
 * DATA format ( separate entries , they link to byte[]) in the index file
 * <p/>
 * 'E','V','D'
 * flag - lsb is 1 if this is the  last data entry written, bit 5 is set if the entry is deleted
 * 2 byte key length
 * key bytes[]
 * int value length
 * value byte []
 */
public class MappedBitmapCache implements ImageDecoder {
    protected static final TagLogger LOG = TagLogger.forClass(MappedBitmapCache.class);

    /**
     * Ordinals of the four pixel formats, which decodeBitmap compares with the int stored in a
     * raw-pixel value's trailer to pick the Config for the rebuilt bitmap.
     */
    private static final int ARGB_8888_ORDINAL = Bitmap.Config.ARGB_8888.ordinal();
    private static final int RGB_565_ORDINAL = Bitmap.Config.RGB_565.ordinal();
    private static final int ARGB_4444_ORDINAL = Bitmap.Config.ARGB_4444.ordinal();
    private static final int ALPHA_8_ORDINAL = Bitmap.Config.ALPHA_8.ordinal();
    /**
     * Together with filePrefix this builds every file name: directory/prefix_index.dat,
     * directory/prefix_data_N.dat, and the tmp_-prefixed copies written during compaction.
     */
    private final String directory;
    private final String filePrefix;
    /**
     * Mapping of the live index file, indexFileSize bytes long; its position is where the next
     * index record is appended, so it must only move forward through writes.
     */
    private MappedByteBuffer indexBuffer;
    /**
     * Lookup of live entries keyed by the key bytes; ByteBuffer equality compares content, so any
     * array with the same bytes finds the entry. The map key shares the array passed in by the
     * caller, since ByteBuffer.wrap does not copy. Deleted entries leave this map but stay in the
     * files.
     */
    private HashMap<ByteBuffer, Entry> entries = new HashMap<ByteBuffer, Entry>();
    /**
     * Offset of the flag byte of the most recently written index record (record start plus 3), or
     * -1 when none; writeEntry clears the last-entry bit there before writing the next record.
     */
    private int lastIndexPos = -1;
    /**
     * Loaded data-file mappings by map id. With the LRU disabled, every data file that holds a
     * live entry stays mapped; otherwise maps load on demand and evictOldestMap drops the least
     * recently used.
     */
    private HashMap<Integer, MemoryMap> memoryMaps = new HashMap<Integer, MemoryMap>();
    /**
     * Byte size of every index mapping; writeEntry throws rather than let an index record reach
     * this size, because the index never rolls over to a second file.
     */
    private final int indexFileSize;
    /**
     * Mapping of the data file currently appended to; evictOldestMap never chooses it.
     */
    private MappedByteBuffer dataBuffer;
    /**
     * Byte size of every data file mapping; one data header plus its value must be smaller than
     * this, so a value never spans files.
     */
    private final int dataFileSize;
    /**
     * Count of data files, incremented by each live createDataFile and set from the last index
     * record's map id when the index is read.
     */
    private int mapCount;
    /**
     * Number of deletions since the index was created; deleteEntry stores it in the int at index
     * offset 3, which readIndexEntries reads back into this field.
     */
    private int deletedCount;
    /**
     * Id of the data file new entries go into; writeEntry narrows it to one byte when storing it
     * in an index record.
     */
    private Integer currentMapIndex = -1;
    /**
     * Id, and file-name number, that the next live data file will get.
     */
    private int nextMapId = 1;
    /**
     * Offset of the flag byte of the last data header written in the current data file, or -1 when
     * none has been written there yet.
     */
    private int lastDataPos = -1;
    /**
     * Reused scratch records for the index info, index records and data headers; readEntry,
     * decodeBitmap and readIndexEntries' data-file pass use their own DataHeader instead.
     */
    private IndexInfo indexInfo = new IndexInfo();
    private IndexEntry indexEntry = new IndexEntry();
    private DataHeader dataHeader = new DataHeader();

    /**
     * Upper bound on loaded data-file maps, or -1 to keep every map loaded and skip all eviction
     * and lazy loading.
     */
    private final short maxMemoryMaps;
    /**
     * Passed to BitmapFactory for compressed values only; raw-pixel values use the config stored
     * in their trailer.
     */
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    //// compact start
    private HashMap<ByteBuffer, Entry> compactEntries = new HashMap<ByteBuffer, Entry>();
    /**
     * Compaction counterparts of the live fields above, used only while applyScale writes the tmp_
     * files; resetState(true) clears them, and compaction data files are never added to
     * memoryMaps.
     */
    private int compactLastIndexPos = -1;
    private MappedByteBuffer compactIndexBuffer;
    private MappedByteBuffer compactDataBuffer;
    private Integer compactCurrentMapIndex = -1;
    private int nextCompactMapId = 1;
    private int compactLastDataPos = -1;
    /// compact end

    /**
     * @param config {@link Config}
     * @throws Exception
     */
    public MappedBitmapCache(Config config) throws Exception {
        LOG.debug("ctor");
        // The directory and prefix are required; the two sizes and maxMemoryMaps are taken as
        // given.
        if (config == null || config.directory == null || config.filePrefix == null) {
            throw new IllegalArgumentException();
        }
        // Creates the cache directory when absent; an existing path that is not a directory is
        // rejected.
        File dir = new File(config.directory);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException("not a directory");
            }
        }
        // Compressed images decode to RGB_565 when BitmapFactory can honour the preference.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        directory = config.directory;
        filePrefix = config.filePrefix;
        indexFileSize = config.indexFileSize;
        dataFileSize = config.dataFileSize;
        maxMemoryMaps = config.maxMemoryMaps;

        // Opening the index either loads the existing entries and data maps or, for a new index,
        // deletes leftover data files with this prefix and creates data file 1; for prefix img the
        // index is img_index.dat.
        File indexFile = new File(directory + File.separator + filePrefix + "_index.dat");
        openIndexFile(indexFile, false);
    }

    /**
     * Drops the in-memory state of either the live set or the compaction set without touching any
     * file; applyScale clears both before swapping the tmp_ files in. deletedCount and mapCount
     * are not reset here.
     */
    private void resetState(boolean compact) {
        if (!compact) {
            indexBuffer = null;
            entries.clear();
            lastIndexPos = -1;
            memoryMaps.clear();
            dataBuffer = null;
            currentMapIndex = -1;
            nextMapId = 1;
            lastDataPos = -1;
        } else {
            compactIndexBuffer = null;
            compactEntries.clear();
            compactLastIndexPos = -1;
            compactDataBuffer = null;
            compactCurrentMapIndex = -1;
            nextCompactMapId = 1;
            compactLastDataPos = -1;
        }
    }

    /**
     * Creates and maps a fresh data file of dataFileSize bytes under the next id, then makes it
     * the append target of the live or compaction set.
     */
    private void createDataFile(final boolean compact) throws Exception {
        LOG.debug("createDatafile: compact =" + compact);
        File dataFile;
        if (!compact) {
            dataFile = new File(dataFileName(nextMapId, compact));
        } else {
            // Flushes the previous compaction data file before its mapping is dropped, since
            // compaction keeps no table of earlier maps; live data files stay registered in
            // memoryMaps instead.
            if (compactDataBuffer != null) {
                compactDataBuffer.force();
                compactDataBuffer = null;
            }
            dataFile = new File(dataFileName(nextCompactMapId, compact));
        }
        // A file already at this name is deleted so the new one starts empty; the free-space check
        // runs only when no such file existed.
        if (dataFile.exists()) {
            boolean ret = dataFile.delete();
            LOG.debug("data file already existed:" + dataFile.getAbsolutePath() + " ret = " + ret);
        } else {
            if (!hasEnoughSpace()) {
                throw new CacheFullException("data file:no space left");
            }
        }

        LOG.debug("createDatafile:" + dataFile.getAbsolutePath());
        FileChannel channel = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(dataFile, "rw");
            channel = raf.getChannel();
            // Mapping READ_WRITE up to dataFileSize grows the file to that length, and the mapping
            // stays usable after the file and channel are closed below.
            MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    dataFileSize);
            raf.close();
            raf = null;
            channel.close();
            channel = null;
            // The new file becomes current: appends start at position 0, lastDataPos is -1 so no
            // earlier data flag is cleared in it, and the map is registered, counted and stamped
            // as just used.
            if (!compact) {
                currentMapIndex = nextMapId;
                lastDataPos = -1;
                dataBuffer = buf;
                MemoryMap memoryMap = new MemoryMap();
                memoryMap.mappedBuffer = dataBuffer;
                memoryMap.lastAccessTime = SystemClock.uptimeMillis();
                memoryMaps.put(nextMapId, memoryMap);
                nextMapId++;
                mapCount++;
            } else {
                compactCurrentMapIndex = nextCompactMapId;
                compactLastDataPos = -1;
                compactDataBuffer = buf;
                nextCompactMapId++;
            }
            if (!compact) {
                LOG.debug("created new datafile:" + dataFile + " next memory map counter:" + nextMapId);
            } else {
                LOG.debug("compact:created new datafile:" + dataFile + " next memory map counter:" + nextCompactMapId);
            }
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (channel != null) {
                channel.close();
            }
        }
    }

    /**
     * Deletion is logical: the entry leaves the lookup map and bit 5 is set in the flag byte at
     * offset 3 of both its data header and its index record, so readIndexEntries skips it on
     * reopen while the bytes stay in place.
     */
    private void deleteEntry(Entry entry, ByteBuffer buf) throws Exception {
        entries.remove(buf);
        deletedCount++;
        MemoryMap memoryMap;
        // Loads the owning data file when the LRU has evicted it, which may in turn evict another
        // map; with the LRU disabled the map is expected to be loaded already.
        if (memoryMaps.get(entry.mapIndex) == null && maxMemoryMaps != -1) {
            unloadAndLoadMap(entry.mapIndex);
        }
        memoryMap = memoryMaps.get(entry.mapIndex);
        MappedByteBuffer dataBuf = memoryMap.mappedBuffer;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        // mark data entry as deleted
        byte b = dataBuf.get(entry.dataPosition + 3);
        b |= 1 << 5;
        dataBuf.put(entry.dataPosition + 3, b);
        dataBuf.force();

        // delete index entry

        byte b1 = indexBuffer.get(entry.indexPosition + 3);
        b1 |= 1 << 5;
        // Writes the running deletion count into the first int of the INFO block, right after its
        // three header bytes, so it survives a reopen.
        indexBuffer.putInt(3, deletedCount);
        indexBuffer.put(entry.indexPosition + 3, b1);
        indexBuffer.force();
    }

    /**
     * Deletes every .dat file in the directory whose name contains the prefix anywhere, except
     * tmp_ compaction files; a failure is logged and stops the scan.
     */
    private void deleteDataFiles() {
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                return;
            }
            File[] files = dir.listFiles();
            for (File f : files) {
                String name = f.getName();
                if (!TextUtils.isEmpty(name) && name.endsWith(".dat") && name.indexOf(filePrefix) != -1) {
                    if (name.startsWith("tmp_")) { // ignore this
                        continue;
                    }
                    boolean ret = f.delete();
                    LOG.debug("deleted:" + ret + " :" + f.getAbsolutePath());
                }
            }
        } catch (Throwable t) {
            LOG.error("deleteKeystore", t);
        }
    }

    /**
     * Deletes every file starting with tmp_ and ending in .dat, so a compaction always starts from
     * empty temp files; live files are left alone.
     */
    private void deleteTempFiles() {
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                return;
            }
            File[] files = dir.listFiles();
            for (File f : files) {
                String name = f.getName();
                if (!TextUtils.isEmpty(name) && name.endsWith(".dat") && name.startsWith("tmp_")) {
                    boolean ret = f.delete();
                    LOG.debug("deleted tmp:" + ret + " :" + f.getAbsolutePath());
                }
            }
        } catch (Throwable t) {
            LOG.error("deleteTempKeystore", t);
        }
    }

    /**
     * Looks up key and either copies the value out or hands the mapped buffer to callback, in
     * which case null is returned; the buffer position is restored afterwards either way.
     */
    private byte[] readEntry(byte[] key, final FrameConsumer callback, boolean compact) throws Exception {
        // A null, empty or unknown key returns null, and a callback is told so with (null, 0, 0)
        // so it always gets exactly one call.
        if (key == null || key.length == 0) {
            if (callback != null) {
                callback.consumeBuffer(null, 0, 0);
            }
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(key);
        Entry entry = entries.get(buf);
        if (entry == null) {
            if (callback != null) {
                callback.consumeBuffer(null, 0, 0);
            }
            return null;
        }
        // update entry , and map timestamp only in non compact mode
        if (!compact) {
            // update timestamp and put
            entry.lastAccessTime = System.currentTimeMillis();
            // Stores the new access time at record offset 4, just past the header and flag byte,
            // so LRU compaction still sees it after a reopen; compaction reads skip this so that
            // copying does not refresh entries.
            indexBuffer.putLong(entry.indexPosition + 4, entry.lastAccessTime);
        }
        MemoryMap memoryMap;
        // Maps the owning data file first when the LRU has evicted it.
        if (memoryMaps.get(entry.mapIndex) == null && maxMemoryMaps != -1) {
            unloadAndLoadMap(entry.mapIndex);
        }
        memoryMap = memoryMaps.get(entry.mapIndex);
        MappedByteBuffer dataBuf = memoryMap.mappedBuffer;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        byte[] ret = null;
        int pos = dataBuf.position();
        try {
            ((Buffer) dataBuf).position(entry.dataPosition);

            // Reading the header leaves the position at the first value byte, past the stored key.
            DataHeader dataHeader = new DataHeader();
            dataHeader.read(dataBuf);

            // The callback gets the shared mapped buffer with the value's start offset and length;
            // it must read within that range, and its exceptions are logged instead of thrown.
            if (callback != null) {
                try {
                    callback.consumeBuffer(dataBuf, dataBuf.position(), dataHeader.valueLength);
                } catch (Throwable t) {
                    // ignore
                    LOG.error("got:exception in callback", t);
                }
            } else {
                // Without a callback the whole value, trailer included, is copied into a new
                // array.
                ret = new byte[dataHeader.valueLength];
                dataBuf.get(ret, 0, dataHeader.valueLength);
            }
        } finally {
            ((Buffer) dataBuf).position(pos);
        }
        return ret;
    }

    /**
     * Requires free space above one data file plus one index file plus 1 MiB: a 4 MiB data size
     * and 1 MiB index size need more than 6 MiB free.
     */
    private boolean hasEnoughSpace() {
        boolean enough = true;
        try {
            StatFs statFs = new StatFs(directory);
            long blockSize = statFs.getBlockSize();
            long available = statFs.getAvailableBlocks();
            long size = available * blockSize;
            if (size > dataFileSize + indexFileSize + (1024 * 1024)) {
                LOG.debug("space available = " + size + " directory = " + directory);
                return true;
            }
            enough = false;
        } catch (Exception e) {
            // the free space could not be determined, assume there is enough
        }
        return enough;
    }

    /**
     * Maps an existing live data file by id; a missing file is an error rather than being created,
     * since an entry points into it.
     */
    private MappedByteBuffer loadMemoryMap(int index) throws Exception {
        LOG.debug("loadMemoryMap:" + index);
        File f = new File(dataFileName(index, false));
        if (!f.exists()) {
            LOG.debug("loadMemoryMap: data file does not exist" + f.getAbsolutePath());
            throw new Exception("loadMemoryMap:data file not found," + f.getAbsolutePath());
        }
        MappedByteBuffer ret = null;
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(f, "rw");
            channel = raf.getChannel();
            MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    dataFileSize);
            raf.close();
            raf = null;
            channel.close();
            channel = null;
            ret = buf;
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (channel != null) {
                channel.close();
            }
        }
        LOG.debug("loadMemoryMap: loadedMap in memory" + f.getAbsolutePath());
        return ret;
    }


    /**
     * Makes room under the LRU bound, then maps data file index and stamps it with the current
     * uptime so it counts as most recently used.
     */
    private void unloadAndLoadMap(int index) throws Exception {
        LOG.debug("loadUnloadMemoryMap:" + index);
        evictOldestMap();
        MappedByteBuffer buf = loadMemoryMap(index);
        MemoryMap memoryMap = new MemoryMap();
        memoryMap.mappedBuffer = buf;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        memoryMaps.put(index, memoryMap);
    }

    /**
     * Maps the index file for the live or compaction set, then either reads its entries or writes
     * a fresh INFO block and creates the first data file.
     */
    private void openIndexFile(File indexFile, boolean compact) throws Exception {
        boolean indexFileExists = false;
        if (!compact) {
            // A missing live index means any data files with this prefix are orphans, so they are
            // removed before the free-space check and a fresh start.
            if (indexFile.exists()) {
                LOG.debug("index file exists");
                indexFileExists = true;
            } else {
                LOG.debug("index file does not exist");
                deleteDataFiles();
                if (!hasEnoughSpace()) {
                    LOG.error("disk space not available");
                    throw new CacheFullException("openIndexfile: no space left");
                }
            }
        } else {
            // Compaction always builds a new tmp_ index and data files, so old temp files are
            // removed first and the existing-index branch below is never taken.
            deleteTempFiles();
        }
        LOG.debug("opening index file compact = " + compact);
        RandomAccessFile raf = null;
        FileChannel channel = null;
        // Stays true if anything throws after mapping, so the buffer field is cleared again in the
        // finally block.
        boolean failed = true;
        try {
            raf = new RandomAccessFile(indexFile.getAbsolutePath(), "rw");
            channel = raf.getChannel();
            if (!compact) {
                indexBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        indexFileSize);
            } else {
                compactIndexBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        indexFileSize);
            }
            raf.close();
            raf = null;
            channel.close();
            channel = null;
            failed = false;
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (channel != null) {
                channel.close();
            }
            if (failed) {
                if (!compact) {
                    indexBuffer = null;
                } else {
                    compactIndexBuffer = null;
                }
            }
        }
        LOG.debug("index file opened");
        // A new or compaction index gets a 39-byte INFO block (3 header bytes, five ints, two
        // longs), so its first index record starts at offset 39.
        if (indexFileExists) {
            LOG.debug("reading existing entries");
            readIndexEntries();
        } else {
            indexInfo.reset();
            if (!compact) {
                indexInfo.write(indexBuffer);
                indexBuffer.force();
            } else {
                indexInfo.write(compactIndexBuffer);
                compactIndexBuffer.force();
            }
            LOG.debug("creating new data file compact = " + compact);
            createDataFile(compact);
        }
    }

    /**
     * Replaces the live files with the compaction output: deletes every non-tmp file with the
     * prefix, then renames each tmp_X.dat to X.dat by dropping the four-character tmp_ prefix;
     * failures are only logged.
     */
    private void switchTempFiles() {
        try {
            deleteDataFiles();
            File dir = new File(directory);
            if (!dir.exists()) {
                return;
            }
            File[] files = dir.listFiles();
            for (File f : files) {
                String name = f.getName();
                if (!TextUtils.isEmpty(name) && name.endsWith(".dat") && name.startsWith("tmp_")) {
                    String newName = name.substring(4);
                    newName = f.getParent() + File.separatorChar + newName;
                    boolean ret = f.renameTo(new File(newName));
                    LOG.debug("switched file " + name + " to " + newName + " ret = " + ret);
                }
            }
        } catch (Throwable t) {
            LOG.error("deleteTempKeystore", t);
        }
    }

    /**
     * When the count of loaded maps has reached maxMemoryMaps, flushes and drops the map with the
     * oldest lastAccessTime, skipping the one being appended to. With a bound of 3, map 1 at t=50,
     * map 2 at t=20 and map 3 current, map 2 is evicted.
     */
    private void evictOldestMap() {
        if (memoryMaps.size() >= maxMemoryMaps) {
            Set<Map.Entry<Integer, MemoryMap>> entryset = memoryMaps.entrySet();
            int evictedIndex = -1;
            long evictedTimestamp = -1;
            for (Map.Entry<Integer, MemoryMap> entry : entryset) {
                // The first map that is not current seeds the choice, and later maps replace it
                // only when strictly older.
                if (evictedIndex == -1) {
                    MemoryMap memoryMap = entry.getValue();
                    if (memoryMap.mappedBuffer == dataBuffer) {
                        continue;
                    }
                    evictedIndex = entry.getKey();
                    evictedTimestamp = memoryMap.lastAccessTime;
                } else {
                    MemoryMap memoryMap = entry.getValue();
                    if (memoryMap.mappedBuffer == dataBuffer) {
                        continue;
                    }
                    long time = memoryMap.lastAccessTime;
                    if (time < evictedTimestamp) {
                        evictedIndex = entry.getKey();
                        evictedTimestamp = time;
                    }
                }
            }
            MemoryMap memoryMap = memoryMaps.get(evictedIndex);
            memoryMap.mappedBuffer.force();
            memoryMap.mappedBuffer = null;
            memoryMaps.remove(evictedIndex);
        }
    }

    /**
     * get information about the cache entries
     *
     * @return
     */
    @Override
    public synchronized Dimensions getInfo() {
        // With the LRU disabled every map is loaded, so the loaded count is used; otherwise
        // mapCount. The size is an estimate of disk use: 3 maps of 4 MiB plus a 1 MiB index report
        // 13 MiB.
        int maxMaps = maxMemoryMaps == -1 ? memoryMaps.size() : mapCount;
        int totalMaps = memoryMaps.size();
        int deleted = deletedCount;
        int total = entries.size();
        int size = (maxMaps * dataFileSize) + indexFileSize;
        return new Dimensions(maxMaps, totalMaps, deleted, total, size);

    }

    /**
     * Stores a bitmap's raw pixels followed by a 12-byte trailer of width, height and Config
     * ordinal (-1 when the config is null), which decodeBitmap reads from the value's end; a null
     * bitmap is ignored and an existing value for key is replaced.
     */
    @Override
    public synchronized void decodeInto(byte[] key, Bitmap bmp) throws Exception {
        if (bmp != null) {
            int bytecount = bmp.getByteCount();
            int width = bmp.getWidth();
            int ht = bmp.getHeight();
            if (width == 0 || ht == 0) {
                throw new IOException("invalid bitmap ht =" + ht + " width=" + width);
            }
            Bitmap.Config config = bmp.getConfig();
            // convert first to byte[].
            int len = bytecount + 4 + 4 + 4;
            byte[] arr = new byte[len];
            ByteBuffer buf = ByteBuffer.wrap(arr);
            // copyPixelsToBuffer leaves the position after the pixels, so the trailer ints follow
            // them directly.
            bmp.copyPixelsToBuffer(buf);

            // write width , height and config
            buf.putInt(width);
            buf.putInt(ht);
            buf.putInt(config != null ? config.ordinal() : -1);
            LOG.debug("store bitmap bytes written = " + len + " width =" + width + " ht = " + ht);

            writeBytes(key, arr);
        }
    }

    /**
     * Stores already compressed image bytes whose trailer marker makes decodeBitmap run
     * BitmapFactory instead of copying pixels; 500 input bytes become a 512-byte value whose
     * trailer starts at offset 500.
     */
    @Override
    public synchronized void decodeBytes(byte[] key, byte[] bmp) throws Exception {
        if (bmp != null) {
            int bytecount = bmp.length;
            int len = bytecount + 4 + 4 + 4;
            byte[] arr = new byte[len];
            ByteBuffer buf = ByteBuffer.wrap(arr);
            buf.put(bmp);

            // write compressed length, height 0 and the compressed marker 1000
            buf.putInt(bmp.length);
            buf.putInt(0);
            buf.putInt(1000);
            LOG.debug("store compressed bitmap bytes written = " + len);
            writeBytes(key, arr);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        LOG.debug("close()");
        // Flushes the index and every loaded data map to disk, then clears the live lookup state,
        // so later lookups find no entries.
        if (indexBuffer != null) {
            indexBuffer.force();
            indexBuffer = null;
        }
        Iterator<Integer> it = memoryMaps.keySet().iterator();
        while (it.hasNext()) {
            Integer index = it.next();
            MemoryMap memoryMap = memoryMaps.get(index);
            memoryMap.mappedBuffer.force();
        }
        dataBuffer = null;
        entries.clear();
        memoryMaps.clear();
        currentMapIndex = -1;
    }

    /**
     * Compacts by copying live entries into tmp_ files and swapping them in. Policy 1 keeps only
     * the most recently accessed size/param entries; any other policy copies every live entry but
     * runs only when deletions have happened. Returns false when skipped or on failure.
     */
    @Override
    public synchronized boolean applyScale(int policy, float param) throws Exception {

        LOG.debug("compact:");
        try {
            // do we have disk space
            StatFs statFs = new StatFs(directory);
            long blockSize = statFs.getBlockSize();
            long available = statFs.getAvailableBlocks();
            long size = available * blockSize;
            // Needs room for a full copy of every data file plus an index and 1 MiB: 5 files of 4
            // MiB and a 1 MiB index need 22 MiB free.
            long requiredSize = (mapCount * dataFileSize) + indexFileSize + (1024 * 1024);
            if (size < requiredSize) {
                LOG.debug("compact: space not available = " + size + " reqd = " + requiredSize + " directory = " + directory);
                return false;
            }
            Iterator<Map.Entry<ByteBuffer, Entry>> it = null;
            ArrayList<Entry> entriesArray = null;
            int size1 = entries.size();
            long start = System.nanoTime();
            long ts = start;

            int entriesCount = size1;
            if (policy == 1) {
                if (size1 < 10) {
                    // do not compact less than this
                    LOG.debug("compact:not compacting too few items:" + size1 + " min =10");
                    return false;
                }
                // 100 entries with param 4 keep the newest 25; 30 entries with param 4 give 7,
                // below the minimum of 10, so nothing is done.
                int maxEntries = (int) (size1 / param);

                if (maxEntries < 10) {
                    LOG.debug("compact:not compacting too few items: newSize = " + maxEntries + " min =10 factor = " + param);
                    return false;
                }
                Collection<Entry> values = entries.values();
                entriesArray = new ArrayList<Entry>(values);
                // sort based on last access time.
                Collections.sort(entriesArray, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry entry, Entry entry2) {
                        // Newest access time first, so the first maxEntries items are the ones
                        // kept and the tail is discarded.
                        return Long.compare(entry2.lastAccessTime, entry.lastAccessTime);
                    }
                });
                ts = System.nanoTime();
                LOG.debug("compact: time to sort = " + ((ts - start) / 1000000) + " total size = " + size1 + " new size = " + maxEntries);
                entriesCount = maxEntries;
            } else {
                if (deletedCount == 0) {
                    // there are no entries deleted
                    LOG.debug("compact:not compacting no entries deleted");
                    return false;
                } else {
                    // Without a policy limit every live entry is visited once through the
                    // iterator.
                    it = entries.entrySet().iterator();
                    entriesCount = entries.size();
                    // ok we can compact now.
                }
            }

            // we are ready to compact
            File indexFile = new File(directory + File.separator + "tmp_" + filePrefix + "_index.dat");
            // Opening the tmp index also deletes old tmp_ files and creates tmp data file 1 as the
            // first append target.
            openIndexFile(indexFile, true);

            for (int i = 0; i < entriesCount; i++) {
                Entry entry = null;
                if (policy == 1) {
                    entry = entriesArray.get(i);
                } else {
                    Map.Entry<ByteBuffer, Entry> value = it.next();
                    entry = value.getValue();
                }
                byte[] key = entry.key.array();
                String sKey = new String(key);
                LOG.debug("compact:item alive:" + sKey + " lastAccessTime:" + entry.lastAccessTime);
                // Reads from the live maps without refreshing access times, and the write passes
                // the old time on, so LRU order survives compaction.
                byte[] data = readEntry(key, null, true);

                if (data == null) {
                    // some error should not have happened
                    LOG.error("compact:could not find key:" + sKey);
                } else {
                    writeEntry(key, data, true, entry.lastAccessTime);
                    LOG.debug("compact:item written" + sKey + " lastAccessTime:" + entry.lastAccessTime);
                }
            }
            // switch to the tmp files
            resetState(false);
            resetState(true);
            // With both in-memory sets cleared, the files are swapped and the live set is rebuilt
            // from the renamed index, whose INFO block was written with a deletion count of 0
            // since compaction writes never delete.
            switchTempFiles();
            // Rereading the new index maps the data files again and positions the current one
            // after its last value.
            openIndexFile(new File(directory + File.separator + filePrefix + "_index.dat"), false);
            // !!!important DANGER !!! do not write anything more.
            if (policy == 1) {
                // write logs for discarded keys
                for (int i = entriesCount; i < size1; i++) {
                    Entry value = entriesArray.get(i);
                    byte[] key = value.key.array();
                    String sKey = new String(key);
                    LOG.debug("compact:item discarding:" + sKey + " lastAccessTime:" + value.lastAccessTime);
                }
            }
            long end = System.nanoTime();
            LOG.debug("compact: time to compact = " + ((end - ts) / 1000000));
        } catch (Throwable t) {
            // On any failure the error is logged and reported, the compaction state is cleared and
            // false is returned.
            LOG.error("compact:err compaction", t);
            SystemUtils.reportException(t);
            resetState(true);
            return false;
        }
        return true;
    }

    /**
     * gets bitmap as byte[].
     *
     * @param key
     * @return
     * @throws Exception
     */
    @Override
    public synchronized byte[] transformBytes(byte[] key) throws Exception {
        // Returns a copy of the whole stored value, including the 12-byte trailer for values
        // stored by decodeInto or decodeBytes, or null for a null, empty or unknown key.
        return readEntry(key, null, false);
    }

    @Override
    public synchronized boolean validateBytes(byte[] key) throws Exception {
        // Deletes the entry for key and reports whether one existed; null, empty and unknown keys
        // return false and change nothing.
        LOG.debug("delete");
        if (key == null || key.length == 0) {
            return false;
        }
        ByteBuffer buf = ByteBuffer.wrap(key);
        Entry entry = entries.get(buf);
        if (entry == null) {
            return false;
        }
        deleteEntry(entry, buf);
        return true;
    }

    @Override
    public synchronized Bitmap decodeBitmap(byte[] key) throws Exception {
        // Rebuilds a Bitmap from a value written by decodeInto or decodeBytes, reading its 12-byte
        // trailer first to choose between BitmapFactory decoding and a raw pixel copy; null or
        // unknown keys give null.
        if (key == null || key.length == 0) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(key);
        Entry entry = entries.get(buf);
        if (entry == null) {
            return null;
        }
        // update entry
        entry.lastAccessTime = System.currentTimeMillis();
        // Refreshes the access time in memory and in the index record so policy-1 compaction keeps
        // recently shown bitmaps.
        indexBuffer.putLong(entry.indexPosition + 4, entry.lastAccessTime);
        MemoryMap memoryMap;
        if (memoryMaps.get(entry.mapIndex) == null && maxMemoryMaps != -1) {
            unloadAndLoadMap(entry.mapIndex);
        }
        memoryMap = memoryMaps.get(entry.mapIndex);
        MappedByteBuffer dataBuf = memoryMap.mappedBuffer;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        Bitmap bmp = null;
        int pos = dataBuf.position();
        try {
            ((Buffer) dataBuf).position(entry.dataPosition);

            DataHeader dataHeader = new DataHeader();
            dataHeader.read(dataBuf);
            int valuePos = dataBuf.position();

            // now see what the bitmap says
            ((Buffer) dataBuf).position(valuePos + dataHeader.valueLength - 12);
            // Trailer ints are width or compressed length, then height, then config ordinal or
            // 1000; a value of length 512 starting at p has its trailer at p+500.
            int width = dataBuf.getInt();
            int ht = dataBuf.getInt();
            int configOrdinal = dataBuf.getInt();
            // Raw pixels need a positive width and height, compressed data only a positive length,
            // since its height is stored as 0.
            if (configOrdinal != 1000) {
                if (width <= 0 || ht <= 0) {
                    throw new Exception("corruption_uncompressed:invalid byte count width =" + width + " ht = " + ht + " config = " + configOrdinal);
                }
            } else {
                if (width <= 0) {
                    throw new Exception("corruption_compressed:invalid byte count width =" + width + " ht = " + ht + " config = " + configOrdinal);
                }
            }
            ((Buffer) dataBuf).position(valuePos);
            if (configOrdinal == 1000) {
                // must be compressed byte buffer
                byte[] arr = new byte[width];
                dataBuf.get(arr);
                bmp = BitmapFactory.decodeByteArray(arr, 0, width, decodeOptions);
            } else {
                // Unknown ordinals, including -1 from a null config, fall back to ARGB_8888.
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (configOrdinal == ARGB_8888_ORDINAL) {
                    config = Bitmap.Config.ARGB_8888;
                } else if (configOrdinal == RGB_565_ORDINAL) {
                    config = Bitmap.Config.RGB_565;
                } else if (configOrdinal == ARGB_4444_ORDINAL) {
                    config = Bitmap.Config.ARGB_4444;
                } else if (configOrdinal == ALPHA_8_ORDINAL) {
                    config = Bitmap.Config.ALPHA_8;
                }
                bmp = Bitmap.createBitmap(width, ht, config);
                // The position is back at the value start, where the pixel bytes precede the
                // trailer.
                bmp.copyPixelsFromBuffer(dataBuf);
            }
        } finally {
            ((Buffer) dataBuf).position(pos);
        }
        return bmp;
    }

    /**
     * cache configuration
     */
    public static class Config {
        /**
         * Directory and prefix are required by the constructor; both sizes are byte lengths of
         * each mapped index and data file.
         */
        public String directory;
        public String filePrefix;
        public int indexFileSize;
        public int dataFileSize;
        public short maxMemoryMaps = -1; // setting it to -1 will disable the lru.
    }

    /**
     * Prefix img and id 3 give img_data_3.dat, or tmp_img_data_3.dat in compaction mode, inside
     * directory.
     */
    protected String dataFileName(Integer index, boolean compact) {
        if (!compact) {
            return directory + File.separator + filePrefix + "_data_" + index + ".dat";
        } else {
            return directory + File.separator + "tmp_" + filePrefix + "_data_" +
                    index + ".dat";
        }
    }

    /**
     * write entry to the bitmapcache
     *
     * @param key
     * @param data
     */
    public synchronized void writeBytes(byte[] key, byte[] data) throws Exception {
        // Stores into the live set, replacing any existing value for key; the access time argument
        // is unused outside compaction.
        writeEntry(key, data, false, 0);
    }

    /**
     * Appends one index record and one data record for key to the live files, or to the tmp_ files
     * when compact is set, and records the entry for lookup; lastAccessTime is only taken in
     * compaction mode.
     */
    public synchronized void writeEntry(byte[] key, byte[] data, boolean compact, long lastAccessTime) throws Exception {
        // Null or empty keys and values are rejected before anything is written.
        if (key == null || data == null || key.length == 0 || data.length == 0) {
            throw new IllegalArgumentException();
        }
        ByteBuffer buf = ByteBuffer.wrap(key);
        if (!compact) {
            // A rewrite logically deletes the old entry first, so only the newest record for a key
            // is live after a reopen.
            Entry entry = entries.get(buf);
            if (entry != null) {
                LOG.debug(buf.toString() + " exists, deleted old entry");
                deleteEntry(entry, buf);
            }
        }
        indexEntry.reset();
        indexEntry.key = key;
        if (!compact) {
            // A 10-byte key needs 29 index bytes, so the write fails once the index position plus
            // 29 reaches indexFileSize.
            if (indexBuffer.position() + indexEntry.size() >= indexFileSize) {
                throw new IOException("please increase size of index file,no space left");
            }
        } else {
            if (compactIndexBuffer.position() + indexEntry.size() >= indexFileSize) {
                throw new IOException("compact please increase size of index file,no space left");
            }
        }
        dataHeader.reset();
        dataHeader.key = key;
        // A value that could not fit even an empty data file is rejected here, before any file
        // changes.
        if (dataHeader.size() + data.length >= dataFileSize) {
            throw new IOException("please increase size of data, key + data >" + dataFileSize);
        }
        if (!compact) {
            // When the current data file cannot take header plus value, a new file is started;
            // under the LRU an old map is evicted first because the new one joins memoryMaps.
            if (dataBuffer.position() + data.length + dataHeader.size() >= dataFileSize) {
                if (maxMemoryMaps != -1) {
                    evictOldestMap();
                }
                createDataFile(compact);
            }
        } else {
            if (compactDataBuffer.position() + data.length + dataHeader.size() >= dataFileSize) {
                createDataFile(compact);
            }
        }

        int indexPos = -1;
        int dataPos = -1;
        if (!compact) {
            // prepare the index entry
            // remove last entry flag for the previous written entry
            if (lastIndexPos != -1) {
                // The previous last record has its low bit set, so XOR clears it and only the
                // record about to be written carries the last-entry mark.
                byte b = indexBuffer.get(lastIndexPos);
                b ^= 1;
                indexBuffer.put(lastIndexPos, b);
            }
            indexEntry.dataPosition = dataBuffer.position();
            // The map id is narrowed to a single byte to fit the record layout.
            indexEntry.mapIndex = (byte) currentMapIndex.intValue();
            indexEntry.flags |= 1;
            // set this entry as the last entry.
            indexEntry.timestamp = System.currentTimeMillis();
            indexPos = indexBuffer.position();
            indexEntry.write(indexBuffer);
            // The index record is written and flushed before the data header and value.
            indexBuffer.force();
            // set position for the  last written index entry. 3 is the flag write offset.
            lastIndexPos = indexPos + 3;

            // write data header
            if (lastDataPos != -1) {
                // After a rollover lastDataPos is -1, so the new file's first header clears
                // nothing.
                byte b = dataBuffer.get(lastDataPos);
                b ^= 1;
                dataBuffer.put(lastDataPos, b);
            }
            dataHeader.valueLength = data.length;
            dataHeader.flags |= 1;
            dataPos = dataBuffer.position();
            dataHeader.write(dataBuffer);
            // Remembers this header's flag byte so the next write can clear its last-entry bit.
            lastDataPos = dataPos + 3;
            dataBuffer.put(data);
            dataBuffer.force();
            if (maxMemoryMaps != -1) {
                // Stamps the current map as just used.
                MemoryMap mm = memoryMaps.get(currentMapIndex);
                mm.lastAccessTime = SystemClock.uptimeMillis();
            }
        } else {
            // Mirrors the live branch on the compaction buffers, but keeps the caller's access
            // time as the record timestamp and does not touch memoryMaps.
            if (compactLastIndexPos != -1) {
                byte b = compactIndexBuffer.get(compactLastIndexPos);
                b ^= 1;
                compactIndexBuffer.put(compactLastIndexPos, b);
            }
            indexEntry.dataPosition = compactDataBuffer.position();
            indexEntry.mapIndex = (byte) compactCurrentMapIndex.intValue();
            indexEntry.flags |= 1;
            // set this entry as the last entry.
            indexEntry.timestamp = lastAccessTime;
            indexPos = compactIndexBuffer.position();
            indexEntry.write(compactIndexBuffer);
            compactIndexBuffer.force();
            // set position for the  last written index entry. 3 is the flag write offset.
            this.compactLastIndexPos = indexPos + 3;

            // write data header
            if (compactLastDataPos != -1) {
                byte b = compactDataBuffer.get(compactLastDataPos);
                b ^= 1;
                compactDataBuffer.put(compactLastDataPos, b);
            }
            dataHeader.valueLength = data.length;
            dataHeader.flags |= 1;
            dataPos = compactDataBuffer.position();
            dataHeader.write(compactDataBuffer);
            this.compactLastDataPos = dataPos + 3;
            compactDataBuffer.put(data);
            compactDataBuffer.force();
        }


        // store entry to quickly lookup
        Entry ie = new Entry();
        // The lookup record points at the start of both the index record and the data header,
        // which deleteEntry and the readers patch or read at fixed offsets.
        ie.mapIndex = indexEntry.mapIndex;
        ie.dataPosition = dataPos;
        ie.indexPosition = indexPos;
        ie.key = buf;
        if (!compact) {
            ie.lastAccessTime = System.currentTimeMillis();
            entries.put(buf, ie);
        } else {
            ie.lastAccessTime = lastAccessTime;
            // Compaction records go to compactEntries, which resetState(true) discards; the live
            // lookup is rebuilt from the new index file instead.
            compactEntries.put(buf, ie);
        }
    }

    /**
     * read all the entires from the disk
     *
     * @throws Exception
     */
    protected void readIndexEntries() throws Exception {
        // Rebuilds the lookup map and append positions from the index: reads INFO, then records in
        // order until the one whose last-entry bit is set, then maps the needed data files and
        // positions the current one after its last value.
        LOG.debug("readIndexEntries");
        indexInfo.read(indexBuffer);
        // The first INFO int carries the deletion count written by deleteEntry.
        deletedCount = indexInfo.entryCount;
        boolean firstTime = true, isLastEntry;
        boolean endLoop = false;
        int lastMapCount = 0;
        while (!endLoop) {
            int pos = -1;
            indexEntry.reset();
            pos = indexBuffer.position();
            try {
                indexEntry.read(indexBuffer);
            } catch (Exception e) {
                // Failing on the very first record means the index has INFO but no records: the
                // next map id becomes current and the position is put back so the first write
                // lands at offset 39. A failure later in the chain is rethrown.
                if (firstTime != true) {
                    LOG.error("NOT-BEGIN", e);
                    // this exception is a problem
                    throw e;
                } else {
                    LOG.error("BEGIN", e);
                    // ok we have reached the end of the file
                    // but before breaking ensure last map data file is set
                    memoryMaps.put(nextMapId, null);
                    currentMapIndex = nextMapId++;
                    ((Buffer) indexBuffer).position(pos);
                    break;
                }
            }
            // if this is the last entry written
            isLastEntry = ((indexEntry.flags & 1) == 1);
            endLoop = isLastEntry;
            // is this entry deleted
            boolean isDeleted = ((indexEntry.flags & (1 << 5)) == (1 << 5));

            // A deleted last record still sets the append positions and current map, but adds no
            // lookup entry.
            if (isDeleted) {
                if (isLastEntry) {
                    lastIndexPos = pos + 3;
                    currentMapIndex = lastMapCount = indexEntry.mapIndex;
                    // lastDataPos holds the header start here; 3 is added once the file is mapped
                    // below.
                    lastDataPos = indexEntry.dataPosition;
                    nextMapId = currentMapIndex + 1;
                    memoryMaps.put(currentMapIndex, null);
                    LOG.debug("last index+deleted entry pos:" + lastIndexPos + " current memory map index:" + currentMapIndex +
                            " data_last_header_pos:" + lastDataPos + " next memory map id:" + nextMapId);
                }
            } else {
                // construct the lookup entry
                ByteBuffer buf = ByteBuffer.wrap(indexEntry.key);
                Entry entry = new Entry();
                entry.mapIndex = indexEntry.mapIndex;
                entry.dataPosition = indexEntry.dataPosition;
                entry.indexPosition = pos;
                entry.lastAccessTime = indexEntry.timestamp;
                entry.key = buf;
                entries.put(buf, entry);
                // store memory map index
                memoryMaps.put(entry.mapIndex, null);

                if (isLastEntry) {
                    lastIndexPos = pos + 3;
                    currentMapIndex = lastMapCount = entry.mapIndex;
                    lastDataPos = entry.dataPosition;
                    nextMapId = currentMapIndex + 1;
                    LOG.debug("last index entry pos:" + lastIndexPos + " current memory map index:" + currentMapIndex +
                            " data_last_header_pos:" + lastDataPos + " next memory map id:" + nextMapId);
                }
            }
            firstTime = false;
        }
        // load in memory the used maps
        Iterator<Integer> it = memoryMaps.keySet().iterator();
        // we might still have unused data files hanging around so create a new HashMap
        HashMap<Integer, MemoryMap> memoryMaps1 = new HashMap<Integer, MemoryMap>();
        boolean toLoad = true;
        while (it.hasNext()) {
            Integer id = it.next();
            // With the LRU disabled every recorded map is mapped; otherwise only the current one,
            // and the rest load on first access through unloadAndLoadMap.
            if (maxMemoryMaps == -1) {
                // load all
                toLoad = true;
            } else {
                // only load the current map
                toLoad = (currentMapIndex == id.intValue());
            }
            if (!toLoad) {
                continue;
            }
            String fileName = dataFileName(id, false);
            MappedByteBuffer buf = null;
            File f = new File(fileName);
            // A recorded data file that is missing on disk makes the whole open fail.
            if (f.exists()) {
                RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
                FileChannel channel = raf.getChannel();
                buf = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        dataFileSize);
                raf.close();
                channel.close();
            } else {
                LOG.error("data file:" + fileName + " does not exist");
                throw new IOException("data file:" + fileName + " does not exist");
            }
            MemoryMap m = new MemoryMap();
            m.mappedBuffer = buf;
            m.lastAccessTime = SystemClock.uptimeMillis();
            memoryMaps1.put(id, m);
            LOG.debug("datafile opened:" + fileName + " mappedbuffer:" + buf);
            // For the current file, seeks to its last data header, skips header and value to reach
            // the next append point, and turns lastDataPos into that header's flag offset.
            if (currentMapIndex == id) {
                dataBuffer = buf;
                if (lastDataPos != -1) {
                    // skip data entries
                    ((Buffer) dataBuffer).position(lastDataPos);
                    DataHeader dataHeader = new DataHeader();
                    dataHeader.read(dataBuffer);
                    ((Buffer) dataBuffer).position(dataBuffer.position() + dataHeader.valueLength);
                    lastDataPos += 3;
                    LOG.debug("last data[" + id + "] entry pos:" + lastDataPos);
                } else {
                    LOG.debug("last data[" + id + "] entry pos:" + lastDataPos);
                    // no data entries have been written to this file yet
                    break;
                }
            }

        }
        // Ids left without a mapping are dropped, so memoryMaps only holds loaded maps.
        memoryMaps.clear();
        memoryMaps = memoryMaps1;
        // mapCount becomes the last record's map id, or stays 0 when the index has no records.
        mapCount = lastMapCount;
        // Falls back to creating a new data file when no current mapping was set above.
        if (dataBuffer == null) {
            createDataFile(false);
        }
    }


    /**
     * One index record: EVI header, flag byte, 8-byte access time, 1-byte map id, 4-byte data
     * offset, 2-byte key length and the key; offsets 3 and 4 are the flag and time that other
     * methods patch in place.
     */
    private static class IndexEntry {
        byte[] header = new byte[3];
        byte flags;
        long timestamp;
        byte[] key;
        byte mapIndex = -1;
        int dataPosition = -1;

        /**
         * The key and timestamp are not cleared, because writeEntry sets both before every write.
         */
        void reset() {
            flags = 0;
            mapIndex = -1;
            dataPosition = -1;
        }

        void write(MappedByteBuffer buf) throws IOException {
            header[0] = 'E';
            header[1] = 'V';
            header[2] = 'I';
            buf.put(header);
            buf.put(flags);
            buf.putLong(timestamp);
            buf.put(mapIndex);
            buf.putInt(dataPosition);
            // Key length is stored as a short, and read uses it to size the key array.
            buf.putShort((short) key.length);
            buf.put(key);
        }

        /**
         * 19 fixed bytes plus the key, so a 10-byte key gives 29.
         */
        public int size() {
            return 3 + 1 + 8 + 1 + 4 + 2 + key.length;
        }

        /**
         * Throws on a wrong header, which readIndexEntries treats as an empty index when it
         * happens on the first record.
         */
        void read(MappedByteBuffer buf) throws IOException {
            buf.get(header);
            if (header[0] != 'E' || header[1] != 'V' || header[2] != 'I') {
                throw new IOException("invalid header");
            }
            flags = buf.get();
            timestamp = buf.getLong();
            mapIndex = buf.get();
            dataPosition = buf.getInt();
            short shrt = buf.getShort();
            key = new byte[shrt];
            buf.get(key);
        }
    }

    /**
     * The 39-byte INFO block at index offset 0; after creation only its first int changes, through
     * deleteEntry, and reset clears only that field.
     */
    private static class IndexInfo {
        byte[] header = new byte[3];
        int entryCount;
        int deletedEntries;
        int indexPosition;
        int dataPosition;
        int mapCount;
        long timestamp;
        long lastModified;

        void reset() {
            entryCount = 0;
        }

        void write(MappedByteBuffer buf) throws IOException {
            header[0] = 'E';
            header[1] = 'V';
            header[2] = 'M';
            buf.put(header);
            buf.putInt(entryCount);
            buf.putInt(deletedEntries);
            buf.putInt(indexPosition);
            buf.putInt(dataPosition);
            buf.putInt(mapCount);
            buf.putLong(timestamp);
            buf.putLong(lastModified);
        }

        void read(MappedByteBuffer buf) throws IOException {
            buf.get(header);
            if (header[0] != 'E' || header[1] != 'V' || header[2] != 'M') {
                throw new IOException("invalid info header");
            }
            entryCount = buf.getInt();
            deletedEntries = buf.getInt();
            indexPosition = buf.getInt();
            dataPosition = buf.getInt();
            mapCount = buf.getInt();
            timestamp = buf.getLong();
            lastModified = buf.getLong();
        }
    }

    /**
     * Data record header: EVD header, flag byte, 2-byte key length, key and 4-byte value length,
     * with the value right after; read skips the key bytes and leaves the position at the value.
     */
    private static class DataHeader {
        byte[] header = new byte[3];
        byte flags;
        byte[] key;
        int valueLength;

        void reset() {
            flags = 0;
            valueLength = -1;
        }

        void write(MappedByteBuffer buf) throws IOException {
            header[0] = 'E';
            header[1] = 'V';
            header[2] = 'D';
            buf.put(header);
            buf.put(flags);
            buf.putShort((short) key.length);
            buf.put(key);
            buf.putInt(valueLength);
        }

        /**
         * 10 fixed bytes plus the key, so a 10-byte key gives a 20-byte header.
         */
        public int size() {
            return 3 + 1 + 2 + key.length + 4;
        }

        void read(MappedByteBuffer buf) throws IOException {
            buf.get(header);
            if (header[0] != 'E' || header[1] != 'V' || header[2] != 'D') {
                throw new IOException("invalid header");
            }
            flags = buf.get();
            short shrt = buf.getShort();
            ((Buffer) buf).position(buf.position() + shrt);
            valueLength = buf.getInt();
        }

    }

    /**
     * lastAccessTime comes from SystemClock.uptimeMillis, unlike the wall-clock entry times, so it
     * is only compared with other maps' times.
     */
    private static class MemoryMap {
        protected MappedByteBuffer mappedBuffer;
        protected long lastAccessTime;
    }

    /**
     * Lookup record: data file id, offsets of the data header and index record, last access time
     * in wall-clock milliseconds, and the key that is also its map key.
     */
    private static class Entry {
        int mapIndex;
        int dataPosition;
        int indexPosition;
        long lastAccessTime;
        ByteBuffer key;
    }

    /**
     * Thrown when the free-space check fails while creating a new index or data file.
     */
    public static class CacheFullException extends Exception {
        public CacheFullException(String s) {
            super(s);
        }
    }
}
