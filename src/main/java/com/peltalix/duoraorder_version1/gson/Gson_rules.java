package com.peltalix.duoraorder_version1.gson;

/**
 * {"question": "...", "answer": "..."}
 *
 * One question and answer of the assets file rules.json.
 */
public class Gson_rules {
    /**
     * Names must equal the keys in rules.json, since Gson fills fields by name.
     */
    String question;
    String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
