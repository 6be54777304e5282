/*
 * Handles message type 12, which lists resource files: a version string, a short count, then a
 * name and an int size for each file. Every file becomes a ConfigEntry in resources, and names
 * containing ".zip" are also kept in zipFiles.
 */
package app.net2;

import app.config.ConfigEntry;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import net.prinono.MessageHandler;

public class AnnouncementPacket implements MessageHandler {
    private String version;
    private boolean loaded;
    private Vector<ConfigEntry> resources;
    public Vector zipFiles;

    public AnnouncementPacket() {
        this.resources = new Vector();
        this.zipFiles = new Vector();
    }

    @Override
    public String prepare() {
        return String.valueOf(12);
    }

    @Override
    public void handle(ByteArrayInputStream stream) {
        try {
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            this.version = reader.readUTF();
            // Neither vector is cleared here, so a repeated message appends to the earlier lists;
            // a zero or negative count reads no files.
            short count = reader.readShort();

            for (int i = 0; i < count; ++i) {
                String fileName = reader.readUTF();
                if (fileName.indexOf(".zip") != -1) {
                    this.zipFiles.add(fileName);
                }

                int size = reader.readInt();
                this.resources.addElement(new ConfigEntry(fileName, size));
            }

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when parsing threw, so isLoaded only signals that a message was handled, not
        // that it was read in full.
        this.loaded = true;
    }

    public Vector<ConfigEntry> getResources() {
        return this.resources;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
