/*
 * Builds two outbox messages for the CRM app, one per receiver, and sends them through the
 * SendMessage singleton with doSend. It then prints the first ten outbox rows and the outbox row
 * count from the default data source.
 */
import com.alnonor.business.sms.bean.SendingBean;
import com.alnonor.business.sms.service.SendMessage;

import java.util.ArrayList;
import java.util.List;

/** Queues two messages in the outbox, then lists and counts it. */
public class SendExample {
    public static void main(String[] args) throws Exception {
        List<SendingBean> list = new ArrayList<SendingBean>();
        for (String receiver : new String[]{"13800000001", "13800000002"}) {
            SendingBean bean = new SendingBean();
            bean.setAppid(SendMessage.APP_CRM);
            bean.setSender("10086");
            bean.setReceiver(receiver);
            bean.setContent("您好, 您的订单已发货");
            list.add(bean);
        }
        SendMessage sm = SendMessage.getInstance();
        sm.doSend(list);
        // A null filter bean applies no criteria, and the arguments 1 and 10 ask for at most ten
        // rows starting at the first.
        for (SendingBean b : sm.getSending(null, 1, 10, SendMessage.DEFAULT_DS, SendMessage.APP_CRM)) {
            System.out.println(b.getSendtime() + " " + b.getSender() + " -> " + b.getReceiver() + ": " + b.getContent());
        }
        System.out.println("in the outbox: " + sm.countSending(null, "sms_boxsending", SendMessage.DEFAULT_DS, SendMessage.APP_CRM));
    }
}
