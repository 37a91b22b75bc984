package cn.evnenia.anche.server.question;

import cn.evnenia.anche.server.item.BaseResult;

import java.util.List;

/**
 * Question detail: the same shape as a list row, plus its Replys.
 */
public class QuestionDetailsDto extends BaseResult {
	/**
	 * BrandId : 1
	 * ModelId : 1
	 * ImageUrl : 1
	 * Question : 这个帖子的内容啊啊啊啊
	 * Answer : 1
	 * CreateTime : 1
	 * LastReplyTime : 1
	 * ResolveTime : 1
	 * FavCount : 0
	 * ReplyCount : 15
	 * Owner : {"Id":"user","NickName":"闪电侠","HeadUrl":"menu.jpg","Vips":"VIP，","OCount":"0","FCount":"0","Sex":0}
	 * OwnerId : user
	 * Type : 0
	 * Replys : [{"Id":"7c72db1e-ce75-4470-b0ab-e26be04ab7df","PreOwnerId ":"user","OwnerId":"user_1","Content":"新增回帖3","CreateTime":"2015-01-05T15:25:14+08:00","UpdateTime":"2015-01-05T15:25:14+08:00","AdoptTime":"2015-01-05T15:25:16+08:00","FavCount":0,"IsAdopted":1},{"Id":"ed54b8c5-94cd-4856-b3c6-886959493987","PreOwnerId ":"user","OwnerId":"user_1","Content":"新增回帖","CreateTime":"2015-01-05T14:35:34+08:00","UpdateTime":"2015-01-05T14:46:24+08:00","AdoptTime":"","FavCount":0,"IsAdopted":0}]
	 * ImageUrl1 :
	 * ImageUrl2 :
	 * ImageUrl3 :
	 * ImageUrl4 : 1
	 * ImageUrl5 : 1
	 * BrandName : 福特
	 * ModelName : 美洲豹
	 */
	public CarQuestionItemDto Question;
	/**
	 * Replies sit beside the question, not inside it. In the sample, an adopted reply has
	 * IsAdopted 1 and an AdoptTime, and the others have an empty AdoptTime.
	 */
	public List<ReplyDto> Replys;

}
