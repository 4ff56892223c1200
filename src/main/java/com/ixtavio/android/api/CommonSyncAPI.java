/*
 * Runs every module's sync in a fixed order with one ticketId read from preferences, and returns
 * the first failing checked step's message and code. The order is photos, companies, users, user
 * photos, categories, groups, group members, tasks, cases, deals, notes, notice receipts,
 * comments, task comments, actions, tags and products. The results of the photo, user photo, group
 * member and notice receipt steps are ignored. When every checked step succeeds, reminder alarms
 * are cancelled and created again and "同步成功" is returned.
 */
package com.ixtavio.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.util.Constants;

/**
 * 同步服务
 * 
 * 
 */
public class CommonSyncAPI {

	/** context */
	private Context context = null;

	/**
	 * 构造
	 * 
	 * @param ctx
	 */
	public CommonSyncAPI(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 同步
	 * 
	 * @return
	 */
	public Result sync() {
		// 读取Preferences里面的相关数据
		SharedPreferences pref = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		// If no ticketId is stored this is null and is passed unchanged to every step.
		String ticketId = pref.getString(Constants.PREF_TICKETID, null);

		// 图片同步
		PhotoSyncAPI photoService = new PhotoSyncAPI(context);
		// The photo result is not checked, so a photo failure does not stop the chain.
		photoService.syncPhoto(ticketId);

		// 客户信息
		CompanyContactSyncAPI companyService = new CompanyContactSyncAPI(context);
		// Each later step runs only if the step before it succeeded, so a company failure skips
		// every other module after photos.
		Result companyResult = companyService.syncCompany(ticketId);
		if (companyResult.isSuccess()) {
			// 员工信息
			UserSyncAPI dataService = new UserSyncAPI(context);
			Result userResult = dataService.syncUser(ticketId);

			// 员工图片同步
			UserPhotoSyncAPI userPhotoService = new UserPhotoSyncAPI(context);
			// Runs before userResult is checked, so user photos sync even when the user sync
			// failed.
			userPhotoService.syncUserPhoto(ticketId);
			
			if (userResult.isSuccess()) {
				// 分类项目
				CategorySyncAPI categoryService = new CategorySyncAPI(context);
				Result categoryResult = categoryService.syncCategory(ticketId);
				if (categoryResult.isSuccess()) {
					GroupSyncAPI groupService = new GroupSyncAPI(context);
					Result groupResult = groupService.syncGroup(ticketId);
					GroupsUsersSyncAPI groupsUsersService = new GroupsUsersSyncAPI(
							context);
					// Runs whatever groupResult is, since its own result is not checked.
					groupsUsersService.syncGroupsUsers(ticketId);
					if (groupResult.isSuccess()) {
						// 任务
						TaskSyncAPI task = new TaskSyncAPI(context);
						Result taskResult = task.syncTask(ticketId);
						if (taskResult.isSuccess()) {
							// 案件
							CaseSyncAPI caseService = new CaseSyncAPI(context);
							Result caseResult = caseService.syncCase(ticketId);
							if (caseResult.isSuccess()) {
								// 交易
								DealSyncAPI dealService = new DealSyncAPI(context);
								Result dealResult = dealService.syncDeal(ticketId);

								if (dealResult.isSuccess()) {
									// 备忘录
									NoteSyncAPI noteService = new NoteSyncAPI(context);
									Result noteResult = noteService.syncNote(ticketId);

									NoticeReceiveSyncAPI msgsend_service = new NoticeReceiveSyncAPI(
											context);
									// Runs before noteResult is checked and its result is ignored,
									// so it happens even when notes failed.
									msgsend_service.syncAction(ticketId);

									if (noteResult.isSuccess()) {
										// 回复同步
										CommentSyncAPI commentService = new CommentSyncAPI(
												context);
										Result commemtResult = commentService
												.syncComment(ticketId);
										
										if (commemtResult.isSuccess()) {
											// 事件回复同步
											TaskCommentSyncAPI taskcomment = new TaskCommentSyncAPI(
													context);
											Result taskcommentResult = taskcomment
													.syncTaskComment(ticketId);
											if (taskcommentResult.isSuccess()) {
												// 操作同步
												ActionSyncAPI actionService = new ActionSyncAPI(
														context);
												Result actionResult = actionService
														.syncAction(ticketId);
												
												if (actionResult.isSuccess()) {

													TagsSyncAPI tagService = new TagsSyncAPI(
															context);
													Result tagResult = tagService
															.syncTags(ticketId);

													if (tagResult.isSuccess()) {
														ProductSyncAPI productService = new ProductSyncAPI(
																context);
														Result productResult = productService
															.syncProduct(ticketId);
													
														if(productResult
																	.isSuccess()) {

															// 重新生成提醒Alarm
															RemindBusiness remindBusiness = new RemindBusiness(
																	context);
															// Reached only after products succeed, so alarms are
															// rebuilt from the data as it stands after the full
															// sync.
															remindBusiness
																	.cancelAllAlarms();
															remindBusiness
																	.createAllAlarms();

															return Result
																	.success("同步成功");
														} else {
															return Result.fail(
																	productResult
																			.getMsg(),
																	productResult
																			.getCode());
														}
													} else {
														return Result.fail(
																tagResult
																		.getMsg(),
																tagResult
																		.getCode());
													}

												} else {
													return Result.fail(
															actionResult
																	.getMsg(),
															actionResult
																	.getCode());
												}
											} else {
												return Result
														.fail(taskcommentResult
																.getMsg(),
																taskcommentResult
																		.getCode());
											}
										} else {
											return Result.fail(
													commemtResult.getMsg(),
													commemtResult.getCode());
										}
									} else {
										return Result.fail(
												noteResult.getMsg(),
												noteResult.getCode());
									}
								} else {
									return Result.fail(dealResult.getMsg(),
											dealResult.getCode());
								}
							} else {
								return Result.fail(caseResult.getMsg(),
										caseResult.getCode());
							}
						} else {
							return Result.fail(taskResult.getMsg(),
									taskResult.getCode());
						}
					} else {
						return Result.fail(groupResult.getMsg(),
								groupResult.getCode());
					}
				} else {
					return Result.fail(categoryResult.getMsg(),
							categoryResult.getCode());
				}
			} else {
				return Result.fail(userResult.getMsg(), userResult.getCode());
			}
		} else {
			// The company step failed, so its message and code are returned and nothing later
			// runs.
			return Result
					.fail(companyResult.getMsg(), companyResult.getCode());
		}
	}
}
