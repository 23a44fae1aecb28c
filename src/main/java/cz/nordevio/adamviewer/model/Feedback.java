/*
 * Holds a feedback form: its key and a list of questions. Each question has an id, a name and a
 * Type that is either rating or unknown.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Feedback {

    private String key;
    /**
     * Null until setQuestionList is called; there is no empty default.
     */
    private List<Question> questionList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public static class Question {
        private int id;
        private String name;
        /**
         * Null until set, and distinct from the unknown constant, so readers may need to check for
         * both.
         */
        private Type type;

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

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public enum Type {
            rating, unknown
        }
    }
}
