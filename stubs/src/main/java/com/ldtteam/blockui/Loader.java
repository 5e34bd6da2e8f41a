// Stand-in for BlockUI (com.ldtteam.blockui.Loader): plain replacement for the stand-in host (no rendering).
package com.ldtteam.blockui;

import com.ldtteam.blockui.controls.AbstractTextElement;
import com.ldtteam.blockui.controls.ButtonImage;
import com.ldtteam.blockui.controls.ItemIcon;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.Box;
import com.ldtteam.blockui.views.DropDownList;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.blockui.views.View;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds panes from layout XML. The root element is {@code <window>}; its children become the window's
 * panes. Tags: {@code <text>}/{@code <label>} Text, {@code <button>}/{@code <buttonimage>} ButtonImage,
 * {@code <itemicon>} ItemIcon, {@code <list>} ScrollingList and {@code <dropdown>} DropDownList (their
 * first child element is the row template), and any other tag a Box holding its children.
 * Attributes read: {@code id}, {@code visible}, {@code enabled}, {@code label} (or the element's text;
 * {@code $(key)} makes a translatable text) and {@code color} (decimal, {@code 0x} or {@code #} hex).
 */
public final class Loader {
    private Loader() {
    }

    /** Reads {@code assets/<namespace>/<path>} from the classpath and adds its panes to {@code parent}. */
    public static void createFromXMLFile(final ResourceLocation layout, final View parent) {
        final String path = "assets/" + layout.getNamespace() + "/" + layout.getPath();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = Loader.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) {
                throw new RuntimeException("Gui at " + layout + " was not found!");
            }
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            final Document doc = factory.newDocumentBuilder().parse(in);
            final Element root = doc.getDocumentElement();
            applyAttributes(root, parent);
            addChildren(root, parent);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new RuntimeException("Gui at " + layout + " could not be read: " + e.getMessage(), e);
        }
    }

    /** Builds one pane (with its children) from a layout element. */
    public static Pane createFromElement(final Element element) {
        final String tag = element.getTagName().toLowerCase(Locale.ROOT);
        final Pane pane = switch (tag) {
            case "text", "label" -> new Text();
            case "button", "buttonimage" -> new ButtonImage();
            case "itemicon" -> new ItemIcon();
            case "list", "scrollinglist" -> {
                final ScrollingList list = new ScrollingList();
                list.setRowTemplate(firstChildElement(element));
                yield list;
            }
            case "dropdown", "dropdownlist" -> {
                final DropDownList dropDown = new DropDownList();
                dropDown.setRowTemplate(firstChildElement(element));
                yield dropDown;
            }
            default -> new Box();
        };
        applyAttributes(element, pane);
        if (pane instanceof Box box) {
            addChildren(element, box);
        }
        return pane;
    }

    private static void addChildren(final Element element, final View parent) {
        final NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element child) {
                parent.addChild(createFromElement(child));
            }
        }
    }

    @Nullable
    private static Element firstChildElement(final Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                return e;
            }
        }
        return null;
    }

    private static void applyAttributes(final Element element, final Pane pane) {
        if (element.hasAttribute("id")) {
            pane.setID(element.getAttribute("id"));
        }
        if (element.hasAttribute("visible")) {
            pane.setVisible(Boolean.parseBoolean(element.getAttribute("visible")));
        }
        if (element.hasAttribute("enabled")) {
            pane.setEnabled(Boolean.parseBoolean(element.getAttribute("enabled")));
        }
        if (pane instanceof AbstractTextElement textElement) {
            String label = element.hasAttribute("label") ? element.getAttribute("label") : element.getTextContent().trim();
            if (!label.isEmpty()) {
                textElement.setText(label.startsWith("$(") && label.endsWith(")")
                        ? Component.translatable(label.substring(2, label.length() - 1))
                        : Component.literal(label));
            }
            if (element.hasAttribute("color")) {
                textElement.setColors(parseColor(element.getAttribute("color")));
            }
        }
    }

    private static int parseColor(final String value) {
        final String v = value.trim();
        try {
            if (v.startsWith("#")) {
                return (int) Long.parseLong(v.substring(1), 16);
            }
            if (v.startsWith("0x") || v.startsWith("0X")) {
                return (int) Long.parseLong(v.substring(2), 16);
            }
            return (int) Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
