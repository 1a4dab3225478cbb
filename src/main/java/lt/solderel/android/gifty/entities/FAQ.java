/*
 * Holds one question and answer from JSON. A missing faq_question or faq_answer prints the stack
 * trace and throws an unchecked RuntimeException that does not carry the original exception as its
 * cause.
 */
package lt.solderel.android.gifty.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQ {
    private String question;
    private String answer;


    public FAQ(JSONObject serviceJsonObject) {
        try {
            this.question = serviceJsonObject.getString("faq_question");
            this.answer = serviceJsonObject.getString("faq_answer");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
