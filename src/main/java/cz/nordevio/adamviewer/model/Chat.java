/*
 * Describes a chat: its id and key, a set of boolean flags and a list of sections. Each Section
 * holds its own messages and an icon Image. Each Message can hold further Message objects in its
 * own messages list, which gives a tree of any depth. No method here reads the flags; they are
 * plain values with getters and setters.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Chat {

    private int id;
    private String key;
    /**
     * Each of these flags is false until its setter is called. They are stored side by side, and
     * nothing here combines them or checks them against each other.
     */
    private boolean nickname;
    private boolean photo;
    private boolean icons;
    private boolean reply;
    private boolean title;
    private boolean treeSection;
    private boolean userSection;
    /**
     * Null until setSections is called. Unlike CategoryPage's items, it has no empty default.
     */
    private List<Section> sections;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isNickname() {
        return nickname;
    }

    public void setNickname(boolean nickname) {
        this.nickname = nickname;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isIcons() {
        return icons;
    }

    public void setIcons(boolean icons) {
        this.icons = icons;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isTreeSection() {
        return treeSection;
    }

    public void setTreeSection(boolean treeSection) {
        this.treeSection = treeSection;
    }

    public boolean isUserSection() {
        return userSection;
    }

    public void setUserSection(boolean userSection) {
        this.userSection = userSection;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * One section of the chat, holding an id, a name, its messages and an icon.
     */
    public static class Section {
        private int id;
        private String name;
        /**
         * Null until set, so code that reads a section's messages has to handle a null list.
         */
        private List<Message> messages;
        private Image icon;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }
    }

    /**
     * A single message. Its messages field nests child messages, so walking every message in a
     * section means recursing through that field.
     */
    public static class Message {
        private int id;
        private String title;
        private String nickname;
        private String content;
        /**
         * Kept as the raw string passed to the setter; nothing here parses it into a date.
         */
        private String dateCreate;
        /**
         * Like the section icon, this is an Image with small, medium and full sizes, each of which
         * may be unset.
         */
        private Image image;
        private List<Message> messages;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDateCreate() {
            return dateCreate;
        }

        public void setDateCreate(String dateCreate) {
            this.dateCreate = dateCreate;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }
    }
}
