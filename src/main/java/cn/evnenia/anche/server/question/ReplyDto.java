/*
 * One reply in a question thread. It holds both the replier and the earlier owner, each as an id
 * and as a user object.
 */
package cn.evnenia.anche.server.question;

import cn.evnenia.anche.server.user.UserDto;

public class ReplyDto {
	public String Id;
	public String PreOwnerId;
	public String OwnerId;
	public String Content;
	public String CreateTime;
	public String UpdateTime;
	public String AdoptTime;
	public String FavCount;
	public String IsAdopted;
	public UserDto Owner;
	public UserDto PreOwner;
}
