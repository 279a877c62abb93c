package epub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an EPUB's metadata: META-INF/container.xml names the package (.opf) file, whose
 * dc:title and dc:creator are the book's title and author.
 */
public final class EpubReader {
    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private final String path;

    private EpubReader(String path) {
        this.path = path;
    }

    public static EpubReader open(String path) {
        return new EpubReader(path);
    }

    /** The title and author; throws when the file is no EPUB or its package file can't be read. */
    public EpubInfo readInfo() throws Exception {
        try (ZipFile zip = new ZipFile(path)) {
            Document container = parse(zip, "META-INF/container.xml");
            NodeList roots = container.getElementsByTagNameNS("*", "rootfile");
            if (roots.getLength() == 0) {
                throw new IOException("no rootfile in " + path);
            }
            Document opf = parse(zip, ((Element) roots.item(0)).getAttribute("full-path"));
            return new EpubInfo(text(opf, "title"), text(opf, "creator"));
        }
    }

    private static Document parse(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("missing " + name);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream in = zip.getInputStream(entry)) {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External DTDs and entities read as empty.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder.parse(in);
        }
    }

    private static String text(Document opf, String dcName) {
        NodeList nodes = opf.getElementsByTagNameNS(DC, dcName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
