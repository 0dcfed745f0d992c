// Stand-in for the maker's download module: one file to download.
package download.manager.arc.model;

public class FileInfo {

    public String url;
    public String extension;
    public String pathToSave;
    private String name;

    /** The extra argument is not used by this stand-in. */
    public FileInfo(String url, String extension, String pathToSave, String name, String extra) {
        this.url = url;
        this.extension = extension;
        this.pathToSave = pathToSave;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
