/*
 * Implements the VideoEventApi calendar operations by sending each request through a Retrofit
 * CalendarService and turning the response into a Result holding either a CustomError or a domain
 * value. Each method passes RemoteErrorManagement a lambda that calls the service and a mapper to
 * domain objects. The executeSafeCall methods also pass an errorMapper that reads the response's
 * errors field. The service client is built once per instance, using the token and user name read
 * at that moment.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.patient.toModel
import com.dallario.ifeeltherapist.data.remote.model.slot.toModel
import com.dallario.ifeeltherapist.data.remote.model.videoevent.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.other.CalendarService
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import result.Result
import network.RetrofitClients
import service.VideoEventApi
import util.isTrue
import util.isTrueString

class CalendarRemoteDataSourceImpl : VideoEventApi {

    /**
     * As a property initializer, this queries AuthLogic only once per instance, so a token or user
     * name that changes after construction is not seen by this client.
     */
    val calendarService: CalendarService = RetrofitClients.getClient(
        true,
        AuthLogic.Holder.instance.getToken(App.getContext()),
        AuthLogic.Holder.instance.getUserName(App.getContext()),
        null
    ).create(CalendarService::class.java)

    override suspend fun getVideoEvents(
        startTime: String?,
        endTime: String?
    ): Result<CustomError, VideoEventResultBO> {
        // Null start or end times go to the service unchanged, and the response is converted to a
        // VideoEventResultBO by its toModel mapping.
        return RemoteErrorManagement.executeSafeCall(
            apiCall = { calendarService.getVideoEvents(startTime, endTime) },
            mapper = { it.toModel() },
            errorMapper = { it.errors }
        )
    }

    override suspend fun verifySlot(
        patientId: Int?,
        startTime: String,
        endTime: String
    ): Result<CustomError, VerifySlotResultBO> {
        // Uses safeCall, which gets no errorMapper, unlike the executeSafeCall methods; a null
        // patientId is forwarded as is.
        return RemoteErrorManagement.safeCall(
            apiCall = { calendarService.verifySlot(patientId, startTime, endTime) },
            mapper = { it.toModel() })
    }

    override suspend fun getVideoEventPatients(): Result<CustomError, List<PatientBO>> {
        // A response with a null patients list maps to an empty list, and mapNotNull drops any
        // patient whose toModel returns null.
        return RemoteErrorManagement.safeCall(
            apiCall = { calendarService.getActivePatients() },
            mapper = { result -> result.patients?.mapNotNull { it.toModel() } ?: listOf() })
    }

    override suspend fun updateVideoEvent(
        idStart: Int,
        idEnd: Int,
        startTime: String?,
        patientId: Int?,
        typeOfEvent: Int
    ): Result<CustomError, Boolean> {
        // idStart is sent as the path argument and as the first two body fields. The Boolean
        // result comes from the response's success flag through isTrue.
        return RemoteErrorManagement.executeSafeCall(
            apiCall = {
                calendarService.updateVideoEvent(
                    idStart,
                    CalendarService.BodyUpdateVideoEvent(
                        idStart,
                        idStart,
                        idEnd,
                        startTime,
                        patientId,
                        typeOfEvent
                    )
                )
            },
            mapper = { it.success.isTrue() },
            errorMapper = { it.errors }
        )
    }

    override suspend fun createVideoEvent(
        startTime: String,
        endTime: String,
        patientId: Int?,
        typeOfEvent: Int
    ): Result<CustomError, Boolean> {
        // Succeeds with true only when the response's success flag passes isTrue, otherwise with
        // false.
        return RemoteErrorManagement.executeSafeCall(
            apiCall = {
                calendarService.createVideoEvent(CalendarService.BodyCreateVideoEvent(
                    startTime, endTime, patientId, typeOfEvent
                )
                )
            },
            mapper = { it.success.isTrue() },
            errorMapper = { it.errors }
        )
    }

    override suspend fun deleteVideoEvent(
        idStart: Int,
        idEnd: Int,
        startTime: String,
        timeEnd: String
    ): Result<CustomError, Boolean> {
        // Here success is read with isTrueString rather than isTrue. idStart again fills the path
        // argument and the first two body fields.
        return RemoteErrorManagement.safeCall(
            apiCall = {
                calendarService.deleteVideoEvent(
                    idStart,
                    CalendarService.BodyDeleteVideoEvent(
                        idStart,
                        idStart,
                        idEnd,
                        startTime,
                        timeEnd
                    )
                )
            },
            mapper = { it.success.isTrueString() })
    }
}
