/*
 * Holds a flat set of configuration values behind plain getters and setters, plus a copy
 * constructor that passes every getter's result to the matching setter so a new object starts with
 * the same values. The only reads that do more than return a field are getHairId, getClothId and
 * getWeaponId. They index into the equalizer array and fall back to 0 when it is missing or too
 * short. Setters store what they are given without range checks, so callers own the meaning and
 * bounds of each number. The equalizer array is held by reference, and copies share it with their
 * source.
 */
package app.model;

public class BaseConfig {
    /**
     * Backs getBrightness and setBrightness. It is separate from the int portNumber field, and the
     * copy constructor carries it over through the brightness accessors.
     */
    private short port;
    private int contrast;
    private int saturation;
    private int sharpness;
    private int gamma;
    private int hue;
    private int volume;
    /**
     * Short fields hold -32768 to 32767, so a caller passing an int must cast, and larger values
     * wrap silently.
     */
    private short bass;
    private short treble;
    private short balance;
    private short fade;
    private short reverb;
    private short echo;
    private short chorus;
    private short pitch;
    private int tempo;
    private int delay;
    private int bufferSize;
    private int cacheSize;
    private int timeout;
    private int retryCount;
    private int quality;
    /**
     * format, audioMode and videoMode are bytes, so a value outside -128 to 127 must be narrowed
     * by the caller before it reaches setFormat, setAudioMode or setVideoMode.
     */
    private byte format;
    private int lineCount;
    private int pageSize;
    private int codecLevel;
    private int portNumber;
    private int pollInterval;
    private int retryInterval;
    private int maxConnections;
    private int minBufferMs;
    private int sampleRate;
    private int channelCount;
    private byte audioMode;
    private byte videoMode;
    /**
     * Read by getClothId at index 1, getHairId at index 2 and getWeaponId at index 3. It is null
     * until setEqualizer is called, and until then those getters print a stack trace and return 0.
     */
    private int[] equalizer;
    private short gainLevel;
    private short sliceCount;
    private short sliceWidth;
    private short sliceHeight;
    private short tileCount;
    private short tileSize;
    private short tileOffset;
    private short tileSpacing;
    private short tileMargin;
    /**
     * name and language start as empty strings, so a default-constructed object returns "" rather
     * than null. The setters accept null, and the copy constructor passes through whatever the
     * source holds.
     */
    private String name = "";
    private String language = "";

    /**
     * Leaves every int, short and byte at 0, the two strings at "" and equalizer at null.
     */
    public BaseConfig() {
    }

    /**
     * Copies through the public getters and setters rather than the fields. The setters shown here
     * only assign, so the order of the calls does not change the result. A null argument throws
     * NullPointerException at the first getter call.
     */
    public BaseConfig(BaseConfig b) {
        setName(b.getName());
        setQuality(b.getQuality());
        setPageSize(b.getPageSize());
        setLineCount(b.getLineCount());
        setLanguage(b.getLanguage());
        setFormat(b.getFormat());
        setAudioMode(b.getAudioMode());
        setVideoMode(b.getVideoMode());
        setMaxConnections(b.getMaxConnections());
        setMinBufferMs(b.getMinBufferMs());
        setCodecLevel(b.getCodecLevel());
        setPortNumber(b.getPortNumber());
        setPollInterval(b.getPollInterval());
        setRetryInterval(b.getRetryInterval());

        // Shares the source's equalizer array instead of cloning it, so writing an element through
        // one object's getEqualizer is seen by the other. Only a later setEqualizer with a new
        // array separates them.
        setEqualizer(b.getEqualizer());
        setGainLevel(b.getGainLevel());
        setSliceCount(b.getSliceCount());
        setSliceWidth(b.getSliceWidth());
        setSliceHeight(b.getSliceHeight());
        setTileCount(b.getTileCount());
        setTileSize(b.getTileSize());
        setTileOffset(b.getTileOffset());
        setTileSpacing(b.getTileSpacing());
        setTileMargin(b.getTileMargin());

        // Brightness is the value held in the short field port, so this call is what copies that
        // field.
        setBrightness(b.getBrightness());
        setContrast(b.getContrast());
        setSaturation(b.getSaturation());
        setSharpness(b.getSharpness());
        setGamma(b.getGamma());
        setHue(b.getHue());
        setVolume(b.getVolume());
        setBass(b.getBass());
        setTreble(b.getTreble());
        setBalance(b.getBalance());
        setFade(b.getFade());
        setReverb(b.getReverb());
        setEcho(b.getEcho());
        setChorus(b.getChorus());
        setPitch(b.getPitch());
        setTempo(b.getTempo());
        setDelay(b.getDelay());
        setBufferSize(b.getBufferSize());
        setCacheSize(b.getCacheSize());
        setSampleRate(b.getSampleRate());
        setChannelCount(b.getChannelCount());
        setTimeout(b.getTimeout());
        setRetryCount(b.getRetryCount());
    }

    public int getPortNumber() {
        return portNumber;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    /**
     * Returns equalizer[2]. Any exception, such as NullPointerException for a null array or
     * ArrayIndexOutOfBoundsException for one shorter than 3 entries, is printed and 0 is returned,
     * so 0 can mean either a stored zero or a missing entry. For equalizer {5, 7, 9} this returns
     * 9 and getClothId returns 7, while getWeaponId prints a trace and returns 0.
     */
    public int getHairId() {
        int value = 0;
        try {
            value = equalizer[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same as getHairId but for index 1. It needs at least 2 entries, otherwise it returns
     * 0.
     */
    public int getClothId() {
        int value = 0;
        try {
            value = equalizer[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same as getHairId but for index 3. It needs at least 4 entries, otherwise it returns
     * 0.
     */
    public int getWeaponId() {
        int value = 0;
        try {
            value = equalizer[3];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public short getGainLevel() {
        return gainLevel;
    }

    public short getSliceCount() {
        return sliceCount;
    }

    public short getSliceWidth() {
        return sliceWidth;
    }

    public short getSliceHeight() {
        return sliceHeight;
    }

    public short getTileCount() {
        return tileCount;
    }

    public short getTileSize() {
        return tileSize;
    }

    public short getTileOffset() {
        return tileOffset;
    }

    public short getTileSpacing() {
        return tileSpacing;
    }

    public short getTileMargin() {
        return tileMargin;
    }

    /**
     * Keeps the caller's array itself, so later changes the caller makes to its elements show up
     * in the three index getters.
     */
    public void setEqualizer(int[] array) {
        equalizer = array;
    }

    /**
     * Reads port, the field that setBrightness writes.
     */
    public short getBrightness() {
        return port;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getGamma() {
        return gamma;
    }

    public int getHue() {
        return hue;
    }

    public int getVolume() {
        return volume;
    }

    public short getBass() {
        return bass;
    }

    public short getTreble() {
        return treble;
    }

    public short getBalance() {
        return balance;
    }

    public short getFade() {
        return fade;
    }

    public short getReverb() {
        return reverb;
    }

    public short getEcho() {
        return echo;
    }

    public short getChorus() {
        return chorus;
    }

    public short getPitch() {
        return pitch;
    }

    public int getTempo() {
        return tempo;
    }

    public int getDelay() {
        return delay;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns the live array, not a copy, and may return null.
     */
    public int[] getEqualizer() {
        return equalizer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormat(byte format) {
        this.format = format;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAudioMode(byte audioMode) {
        this.audioMode = audioMode;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setVideoMode(byte videoMode) {
        this.videoMode = videoMode;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setMinBufferMs(int minBufferMs) {
        this.minBufferMs = minBufferMs;
    }

    public void setGainLevel(short gainLevel) {
        this.gainLevel = gainLevel;
    }

    public void setCodecLevel(int codecLevel) {
        this.codecLevel = codecLevel;
    }

    public void setSliceCount(short sliceCount) {
        this.sliceCount = sliceCount;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setSliceWidth(short sliceWidth) {
        this.sliceWidth = sliceWidth;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public void setSliceHeight(short sliceHeight) {
        this.sliceHeight = sliceHeight;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setTileCount(short tileCount) {
        this.tileCount = tileCount;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setTileSize(short tileSize) {
        this.tileSize = tileSize;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setTileOffset(short tileOffset) {
        this.tileOffset = tileOffset;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public void setTileSpacing(short tileSpacing) {
        this.tileSpacing = tileSpacing;
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    public void setTileMargin(short tileMargin) {
        this.tileMargin = tileMargin;
    }

    public String getName() {
        return name;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    /**
     * Writes port. The parameter is named after the field, not after the method.
     */
    public void setBrightness(short port) {
        this.port = port;
    }

    public int getQuality() {
        return quality;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBass(short bass) {
        this.bass = bass;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getLanguage() {
        return language;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public void setTreble(short treble) {
        this.treble = treble;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setBalance(short balance) {
        this.balance = balance;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setFade(short fade) {
        this.fade = fade;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setReverb(short reverb) {
        this.reverb = reverb;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setEcho(short echo) {
        this.echo = echo;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setChorus(short chorus) {
        this.chorus = chorus;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPitch(short pitch) {
        this.pitch = pitch;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public byte getFormat() {
        return format;
    }

    public byte getAudioMode() {
        return audioMode;
    }

    public byte getVideoMode() {
        return videoMode;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public int getMinBufferMs() {
        return minBufferMs;
    }

    public int getCodecLevel() {
        return codecLevel;
    }
}
