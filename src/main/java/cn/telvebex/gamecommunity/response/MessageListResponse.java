/*
 * Describes a list response of Message resources under the name "messageListResponse". Each
 * getResourceClass call builds a new ResourceClass whose factory yields an empty instance. Its
 * "messages" array attribute reads and writes messageList, the same field the public accessors
 * use.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class MessageListResponse extends ListResponse {
	private List<Message> messageList;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(MessageListResponse.class,
				"messageListResponse") {
			@Override
			public Resource factory() {
				return new MessageListResponse();
			}
		};
		rc.getAttributes().put("messages", new ArrayAttribute(Message.class) {
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((MessageListResponse) resource).messageList;
			}

			// Stores the given list itself; the cast to List<Message> does not check its elements.
			@Override
			public void set(Resource resource, List<?> list) {
				((MessageListResponse) resource).messageList = (List<Message>) list;
			}
		});
		return rc;
	}

	public List<Message> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

}
