/*
 * ChatMessage holds every field as a mutable property. The constructor properties carry the data
 * from the domain message, and the body-level properties hold screen state that the mapper never
 * sets. Each alias property has no storage of its own and reads and writes one real property, so a
 * change through any name is seen through all of them. ChatMessageMapper.map copies a MessageBO
 * into a new ChatMessage, renaming the URL fields and taking layout from typeOfMessage.
 */
package chat

import android.graphics.Bitmap
import com.dallario.ifeeltherapist.domain.ExerciseMessageVO
import com.dallario.ifeeltherapist.data.remote.model.exercise.ExerciseDTO
import com.dallario.ifeeltherapist.domain.MessageBO
import com.dallario.ifeeltherapist.domain.message.MessageVideoCallBO
import com.dallario.ifeeltherapist.domain.message.VideoCallDataBO

/**
 * The message as the chat, search and favourites screens show it. Every constructor parameter has a
 * default, so it can be built empty and filled in, or from a MessageBO's fields by name. The screens
 * read the same fields under several names: the aliases below read and write the one field.
 * Two messages are equal when they share the same uuid, as MessageBO.
 */
class ChatMessage(
    var id: String = "",
    var body: String = "",
    var uuid: String = "",
    var createdAt: String = "",
    var senderId: String = "",
    var readOn: String = "",
    var isFavorite: Boolean = false,
    var audio: String = "",
    var video: String = "",
    var file: String = "",
    var videoCall: MessageVideoCallBO? = null,
    var data: VideoCallDataBO? = null,
    var replyMessageBody: String = "",
    var replyMessageUserId: String = "",
    var replyMessageName: String = "",
    var replyMessageDeleted: Boolean = false,
    var replyMessageId: String = "",
    var updated: Boolean = false,
    var deleted: Boolean = false,
    var exercise: ExerciseMessageVO? = null,
    var layout: Int = 0
) {
    // Screen-only state
    var replyFileUrl: String = ""
    /**
     * The screen-state fields start at their defaults; only the screens set them.
     */
    var sender: String = ""
    var title: String = ""
    var localPath: String = ""
    var isNew: Boolean = false
    var isFailed: Boolean = false
    var isSent: Boolean = false
    var shouldAnimate: Boolean = false
    var highlighted: Boolean = false
    var audioDuration: Int = 0
    /**
     * The field is marked transient, so Java serialization and Gson skip the bitmap by default.
     */
    @Transient
    var videoThumbnail: Bitmap? = null

    /**
     * Setting text changes body, so both always read the same value.
     */
    var text: String get() = body; set(v) { body = v }
    var userId: String get() = senderId; set(v) { senderId = v }
    var type: Int get() = layout; set(v) { layout = v }
    /**
     * createdAt has five aliases: receivedOn, date, dateString, dateTime and timestamp. Setting
     * any one of them changes all six.
     */
    var receivedOn: String get() = createdAt; set(v) { createdAt = v }
    var date: String get() = createdAt; set(v) { createdAt = v }
    var dateString: String get() = createdAt; set(v) { createdAt = v }
    var dateTime: String get() = createdAt; set(v) { createdAt = v }
    var timestamp: String get() = createdAt; set(v) { createdAt = v }
    /**
     * Read-only: true when readOn has any non-blank character, false for an empty or
     * whitespace-only value.
     */
    val isRead: Boolean get() = readOn.isNotBlank()
    var isSaved: Boolean get() = isFavorite; set(v) { isFavorite = v }
    /**
     * isSaved already produces a JVM setter named setSaved, so this setter is renamed to avoid a
     * clash. Java callers use setSavedFlag.
     */
    var saved: Boolean get() = isFavorite; @JvmName("setSavedFlag") set(v) { isFavorite = v }
    var isLiked: Boolean get() = isFavorite; set(v) { isFavorite = v }
    /**
     * Renamed for the same clash with isLiked's setLiked; the saved and liked names all write
     * isFavorite.
     */
    var liked: Boolean get() = isFavorite; @JvmName("setLikedFlag") set(v) { isFavorite = v }
    var audioUrl: String get() = audio; set(v) { audio = v }
    /**
     * Aliases audioDuration, which the mapper never sets, so it stays 0 until a screen fills it
     * in.
     */
    var duration: Int get() = audioDuration; set(v) { audioDuration = v }
    var videoUrl: String get() = video; set(v) { video = v }
    /**
     * url and mediaUrl alias the video URL, not file.
     */
    var url: String get() = video; set(v) { video = v }
    var mediaUrl: String get() = video; set(v) { video = v }
    var thumbnail: Bitmap? get() = videoThumbnail; set(v) { videoThumbnail = v }
    var videoFrame: Bitmap? get() = videoThumbnail; set(v) { videoThumbnail = v }
    var bitmap: Bitmap? get() = videoThumbnail; set(v) { videoThumbnail = v }
    /**
     * fileId and imageUrl both alias file, so an image URL and a file id share one field.
     */
    var fileUrl: String get() = file; set(v) { file = v }
    var fileId: String get() = file; set(v) { file = v }
    var imageUrl: String get() = file; set(v) { file = v }
    var videoCallData: VideoCallDataBO? get() = data; set(v) { data = v }
    var replyBody: String get() = replyMessageBody; set(v) { replyMessageBody = v }
    var repliedBody: String get() = replyMessageBody; set(v) { replyMessageBody = v }
    var repliedMessageBody: String get() = replyMessageBody; set(v) { replyMessageBody = v }
    var repliedText: String get() = replyMessageBody; set(v) { replyMessageBody = v }
    var replyUserId: String get() = replyMessageUserId; set(v) { replyMessageUserId = v }
    var replySenderId: String get() = replyMessageUserId; set(v) { replyMessageUserId = v }
    var repliedSenderId: String get() = replyMessageUserId; set(v) { replyMessageUserId = v }
    var replyName: String get() = replyMessageName; set(v) { replyMessageName = v }
    var repliedMessageName: String get() = replyMessageName; set(v) { replyMessageName = v }
    var repliedSenderName: String get() = replyMessageName; set(v) { replyMessageName = v }
    var repliedDeleted: Boolean get() = replyMessageDeleted; set(v) { replyMessageDeleted = v }
    var replyId: String get() = replyMessageId; set(v) { replyMessageId = v }
    var isEdited: Boolean get() = updated; set(v) { updated = v }
    /**
     * The setter of deleted is already named setDeleted, so this one is renamed setIsDeleted.
     */
    var isDeleted: Boolean get() = deleted; @JvmName("setIsDeleted") set(v) { deleted = v }
    var exerciseMessage: ExerciseMessageVO? get() = exercise; set(v) { exercise = v }
    var tool: ExerciseMessageVO? get() = exercise; set(v) { exercise = v }

    /**
     * Named setReplyFile, which does not clash with replyFileUrl's own setter, setReplyFileUrl.
     */
    fun setReplyFile(url: String) { replyFileUrl = url }

    fun setSenderName(name: String) { sender = name }

    /**
     * Only uuid counts: two messages with the same uuid but different bodies are equal.
     */
    override fun equals(other: Any?): Boolean = other is ChatMessage && other.uuid == uuid

    /**
     * The hash follows uuid to match equals. Changing uuid while the message is in a hash set or
     * map would leave it in the wrong bucket.
     */
    override fun hashCode(): Int = uuid.hashCode()
}

/**
 * Turns the domain message into the one the screens show, field for field.
 */
object ChatMessageMapper {

    /**
     * Only the constructor properties are copied; the screen-state fields keep their defaults.
     */
    fun map(message: MessageBO): ChatMessage = ChatMessage(
        id = message.id,
        body = message.body,
        uuid = message.uuid,
        createdAt = message.createdAt,
        senderId = message.senderId,
        readOn = message.readOn,
        isFavorite = message.isFavorite,
        audio = message.audioUrl,
        video = message.videoUrl,
        file = message.fileUrl,
        videoCall = message.videoCall,
        data = message.data,
        replyMessageBody = message.replyMessageBody,
        replyMessageUserId = message.replyMessageUserId,
        replyMessageName = message.replyMessageName,
        replyMessageDeleted = message.replyMessageDeleted,
        replyMessageId = message.replyMessageId,
        updated = message.updated,
        deleted = message.deleted,
        exercise = message.exercise,
        layout = message.typeOfMessage
    )

    /**
     * Absent fields become "".
     */
    fun toExerciseMessageVO(exercise: ExerciseDTO): ExerciseMessageVO = ExerciseMessageVO(
        id = exercise.id ?: "",
        title = exercise.title ?: "",
        type = exercise.type ?: "",
        image = exercise.image ?: "",
        locale = exercise.locale ?: ""
    )
}
